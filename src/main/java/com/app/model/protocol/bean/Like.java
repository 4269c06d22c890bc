package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Result of liking a feed: its new like count.
 */
public class Like extends BaseProtocol {
    /**
     * A string as sent; store it in Dynamic.like_num.
     */
    private String like_num;

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }
}
