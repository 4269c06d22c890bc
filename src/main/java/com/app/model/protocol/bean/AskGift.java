package com.app.model.protocol.bean;

/**
 * Push asking the user for a gift: the gift wished for and who asks.
 */
public class AskGift {
    private Gift gift;
    /**
     * sender is the user who asks for the gift, not the one giving it.
     */
    private User sender;

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }
}
