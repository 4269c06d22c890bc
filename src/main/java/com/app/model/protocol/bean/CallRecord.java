/*
 * Describes one voice call between a sender and a receiver, with its start time, its length, two
 * display texts and an online state given both as a number and as a ready label. Every member is a
 * plain field with a getter and setter, so values are stored exactly as given, with no checks that
 * the two users differ or that the times are positive.
 */
package com.app.model.protocol.bean;

/**
 * One voice call; created_at and duration are in seconds.
 */
public class CallRecord {
    private String id;
    private User sender;
    private User receiver;
    /**
     * A long that stays 0 when never set, like duration below.
     */
    private long created_at;
    private long duration;
    private String description;
    private String tip;
    /**
     * online_status holds the raw code and online_status_text its label; the two are set
     * separately and nothing here keeps them in step.
     */
    private int online_status;
    private String online_status_text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getOnline_status() {
        return online_status;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    public String getOnline_status_text() {
        return online_status_text;
    }

    public void setOnline_status_text(String online_status_text) {
        this.online_status_text = online_status_text;
    }
}
