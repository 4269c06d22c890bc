/*
 * Holds one rating choice: its id, the text to show and whether it is ticked.
 */
package com.app.model.protocol.bean;

/**
 * One choice of the call rating; select is screen state.
 */
public class CommentOption {
    private String id;
    private String content;
    /**
     * Starts false; only setSelect changes it, and nothing here clears the other options.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
