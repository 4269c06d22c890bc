package com.app.model.protocol.bean;

/**
 * One photo of a user's album; file_auth 1 means the photo passed review. selected and imageType
 * are screen state of the album editor, not sent by the server.
 */
public class Album {
    private String id;
    private String image_url;
    /**
     * 1 marks a photo that passed review; 0 is the default when the field is missing.
     */
    private int file_auth;
    private boolean selected;
    /**
     * Screen state only: it defaults to 0 and is set only through setImageType.
     */
    private int imageType;

    public Album() {
    }

    /**
     * Sets only image_url; id stays null and file_auth stays 0.
     */
    public Album(String image_url) {
        this.image_url = image_url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getFile_auth() {
        return file_auth;
    }

    public void setFile_auth(int file_auth) {
        this.file_auth = file_auth;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }
}
