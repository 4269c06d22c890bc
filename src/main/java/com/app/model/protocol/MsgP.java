/*
 * Push payload built on BaseProtocol, so a message also carries the error and sid fields. Its five
 * added strings have plain getters and setters with no checks, and each stays null until set.
 */
package com.app.model.protocol;

/**
 * Push message: model names its kind ("dialog", "flash", ...), title and body are shown, client_url
 * is opened on tap.
 */
public class MsgP extends BaseProtocol {
    /**
     * Free text; nothing here checks it against a fixed set of kinds, so an unknown value is
     * stored as is.
     */
    private String model;
    private String title;
    private String body;
    private String client_url;
    /**
     * Kept and returned unchanged; no method of this class reads it.
     */
    private String app_push_id;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getClient_url() {
        return client_url;
    }

    public void setClient_url(String client_url) {
        this.client_url = client_url;
    }

    public String getApp_push_id() {
        return app_push_id;
    }

    public void setApp_push_id(String app_push_id) {
        this.app_push_id = app_push_id;
    }
}
