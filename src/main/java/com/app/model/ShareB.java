package com.app.model;

import android.graphics.Bitmap;

import com.app.callback.LoginCallback;

public class ShareB {
    /**
     * Share outcome codes: zero for completion, and negative values for cancel and error.
     */
    public static final int COMPLETE = 0;
    public static final int CANCEL = -1;
    public static final int ERROR = -2;
    /**
     * Empty by default, so every is* check returns false until setUri supplies a matching URI.
     */
    private String uri = "";
    public String title = "";
    public String url = "";
    public String content = "";
    public String icon = "";

    public Bitmap img_bitmap; //需要分享的图片内容
    /**
     * Set separately from img_bitmap; nothing in this class derives one bitmap from the other.
     */
    public Bitmap compress_bitmap; //分享图片的缩略图

    public LoginCallback callback = null;
    public String from = "";
    public boolean isMements = false;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isQQFriend() {
        return uri.equals("app://share/qq/friend");
    }

    public boolean isQQZone() {
        return uri.equals("app://share/qq/zone");
    }

    public boolean isWXMoments() {
        return uri.equals("app://share/wx/moments");
    }

    public boolean isWXFriend() {
        return uri.equals("app://share/wx/friend");
    }

    public Bitmap getImg_bitmap() {
        return img_bitmap;
    }

    public void setImg_bitmap(Bitmap img_bitmap) {
        this.img_bitmap = img_bitmap;
    }

    public Bitmap getCompress_bitmap() {
        return compress_bitmap;
    }

    public void setCompress_bitmap(Bitmap compress_bitmap) {
        this.compress_bitmap = compress_bitmap;
    }
}
