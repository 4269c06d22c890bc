/*
 * Describes one balance entry with its type, display name and icon, and the page to top it up; as
 * a BaseProtocol it can also be returned as a whole response.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * One balance of the user (type "DIAMOND" with amount, or "VIP" with the days left) and the page
 * to top it up.
 */
public class UserItem extends BaseProtocol {
    private String type;
    private String name;
    private String icon_url;
    /**
     * amount is a String and day an int; both fields exist on every item, so a reader picks the
     * one that matches type.
     */
    private String amount;
    private int day;
    /**
     * Only stored; nothing here opens the page.
     */
    private String charge_url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getCharge_url() {
        return charge_url;
    }

    public void setCharge_url(String charge_url) {
        this.charge_url = charge_url;
    }
}
