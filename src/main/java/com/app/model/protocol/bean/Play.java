package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Result of playing a feed video: its new play count.
 */
public class Play extends BaseProtocol {
    /**
     * A string as sent; store it in Dynamic.play_num.
     */
    private String play_num;

    public String getPlay_num() {
        return play_num;
    }

    public void setPlay_num(String play_num) {
        this.play_num = play_num;
    }
}
