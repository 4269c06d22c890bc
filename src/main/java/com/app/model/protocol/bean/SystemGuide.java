package com.app.model.protocol.bean;

/**
 * Hint pushed by the system: its text, how long to show it (seconds) and where ("dialog" = on the
 * call screen).
 */
public class SystemGuide {
    private String content;
    /**
     * Seconds: 5 means hide the hint after 5000 ms.
     */
    private int duration;
    /**
     * May be null when not sent; compare as "dialog".equals(position).
     */
    private String position;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
