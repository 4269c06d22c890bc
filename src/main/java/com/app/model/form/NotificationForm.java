/*
 * Carries a notification's id, title, content, target url, image url and push id between pages as
 * a Serializable Form. hasSound starts at 0 and autoCancel at true. This class offers getters for
 * them but no setters.
 */
package com.app.model.form;

/**
 * A status-bar notification; clicking it opens client_url.
 */
public class NotificationForm extends Form {
    private int id;
    private String title;
    private String content;
    private String client_url;
    private String imageUrl;
    private String pushId;
    /**
     * 1 = play a sound.
     */
    private int hasSound = 0;
    private boolean autoCancel = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClient_url() {
        return client_url;
    }

    public void setClient_url(String client_url) {
        this.client_url = client_url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public int getHasSound() {
        return hasSound;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }
}
