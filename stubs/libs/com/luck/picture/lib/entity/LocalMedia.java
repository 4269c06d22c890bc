// Stand-in for PictureSelector's LocalMedia: one chosen image or video (path, kind, size).
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String cutPath;
    private String pictureType;
    private int mimeType;
    private int width;
    private int height;

    /** File path (or url, for previews) of the media. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Path of the cropped copy, or null when the picker did not crop. */
    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    /** MIME type text such as "image/jpeg". */
    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    /** Media kind: PictureMimeType.ofImage() or ofVideo(). */
    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "LocalMedia{path=" + path + ", pictureType=" + pictureType + ", mimeType=" + mimeType
                + ", " + width + "x" + height + "}";
    }
}
