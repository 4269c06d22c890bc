/*
 * Holds five int settings, named for a per-minute dialog price, a chat price in diamonds and three
 * chat or notify options. Each one is read and written through a plain getter and setter with no
 * checks, so any int is stored as given. Every value is 0 until its setter is called.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

public class Property extends BaseProtocol {
    /**
     * User and VoiceDialog each have a field of the same name and type. No code here copies values
     * between them.
     */
    private int dialog_price_diamond_per_minute;
    private int chat_price_diamond;
    private int only_vip_chat;
    private int receive_online_notify;
    private int chat_assistant;

    public int getDialog_price_diamond_per_minute() {
        return dialog_price_diamond_per_minute;
    }

    public void setDialog_price_diamond_per_minute(int dialog_price_diamond_per_minute) {
        this.dialog_price_diamond_per_minute = dialog_price_diamond_per_minute;
    }

    public int getChat_price_diamond() {
        return chat_price_diamond;
    }

    public void setChat_price_diamond(int chat_price_diamond) {
        this.chat_price_diamond = chat_price_diamond;
    }

    public int getOnly_vip_chat() {
        return only_vip_chat;
    }

    public void setOnly_vip_chat(int only_vip_chat) {
        this.only_vip_chat = only_vip_chat;
    }

    public int getReceive_online_notify() {
        return receive_online_notify;
    }

    public void setReceive_online_notify(int receive_online_notify) {
        this.receive_online_notify = receive_online_notify;
    }

    public int getChat_assistant() {
        return chat_assistant;
    }

    public void setChat_assistant(int chat_assistant) {
        this.chat_assistant = chat_assistant;
    }
}
