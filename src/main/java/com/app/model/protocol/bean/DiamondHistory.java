/*
 * Plain record for one entry in a diamond history list: amount, status code and its display text,
 * operation type, sender nickname, count, gift name, creation time, contact type and description.
 * Values are kept exactly as set, with no checks or conversion; diamond and num are strings, so
 * any arithmetic on them needs parsing first.
 */
package com.app.model.protocol.bean;

public class DiamondHistory {
    private String diamond;
    /**
     * Numeric status; status_text is its display form, and the class does not keep the two in
     * step, so set both together.
     */
    private int status;
    private String status_text;
    private String operate_type;
    private String sender_nickname;
    private String num;
    private String gift_name;
    /**
     * Stored as a raw long with no conversion here.
     */
    private long created_at;
    private String contact_type;
    private String description;

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getOperate_type() {
        return operate_type;
    }

    public void setOperate_type(String operate_type) {
        this.operate_type = operate_type;
    }

    public String getSender_nickname() {
        return sender_nickname;
    }

    public void setSender_nickname(String sender_nickname) {
        this.sender_nickname = sender_nickname;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
