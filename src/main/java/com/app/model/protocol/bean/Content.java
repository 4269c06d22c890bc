/*
 * Wraps the text of a text message; either constructor works, and the empty one leaves content
 * null.
 */
package com.app.model.protocol.bean;

/**
 * Text message payload.
 */
public class Content {
    private String content;

    public Content() {
    }

    public Content(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
