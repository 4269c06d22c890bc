/*
 * Three string fields, each null until its setter runs, with no checks on any of them.
 */
package com.app.model.protocol.bean;

/**
 * Notice message payload: title, body and the address opened on tap.
 */
public class UserOnline {
    private String title;
    private String body;
    /**
     * A raw string; ClientUrl can split an in-app address like this into module and detail.
     */
    private String redirect_url;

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

    public String getRedirect_url() {
        return redirect_url;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }
}
