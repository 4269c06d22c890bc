package com.app.model.protocol;

import com.app.model.protocol.bean.Gift;

import java.util.List;

/**
 * Gifts on sale (gifts, with the user's diamond balance) or a page of sent/received gifts
 * (gift_histories). userId and operateType are the history asked for.
 */
public class GiftListP extends BaseListProtocol {
    /**
     * A reply fills either gifts or gift_histories, as the class comment says; check for null
     * before using either.
     */
    private List<Gift> gifts;
    private List<Gift> gift_histories;
    /**
     * Balance as text; parse it before comparing it with a gift's price.
     */
    private String diamond;
    private String userId;
    /**
     * Picks sent or received history, kept as a String rather than a number.
     */
    private String operateType;

    public List<Gift> getGifts() {
        return gifts;
    }

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }

    public List<Gift> getGift_histories() {
        return gift_histories;
    }

    public void setGift_histories(List<Gift> gift_histories) {
        this.gift_histories = gift_histories;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
