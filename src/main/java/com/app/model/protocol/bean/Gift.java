/*
 * Describes a gift, both as an item for sale and as a record of one giving, with sender, receiver,
 * time and the giver's balance. It extends BaseProtocol, so it can be passed wherever a
 * BaseProtocol response is expected, such as BasePresenter.checkResponse. Its sender and receiver
 * are ChatUserDM, unlike AskGift, which pairs a Gift with a User sender. Every field is stored as
 * given with no checks.
 */
package com.app.model.protocol.bean;

import com.app.model.dao.bean.ChatUserDM;
import com.app.model.protocol.BaseProtocol;

/**
 * A gift on sale (price in diamonds) or one that was given: how many, by whom and to whom,
 * when (seconds), and the giver's diamond balance after it. select is screen state.
 */
public class Gift extends BaseProtocol {
    private String id;
    private String name;
    private String image_url;
    /**
     * price and num are ints and both stay 0 when never set.
     */
    private int price;
    private int num;
    private String content;
    private String tip;
    /**
     * highlight is an int code rather than a boolean, stored as received.
     */
    private int highlight;
    private long created_at;
    /**
     * The balance is a String, unlike price, so it is kept exactly as received and is not compared
     * with price here.
     */
    private String diamond;
    private String ask_gift_id;
    /**
     * ChatUserDM comes from the dao package, so a gift's users are the same type as those stored
     * for chats.
     */
    private ChatUserDM sender;
    private ChatUserDM receiver;
    /**
     * Starts false and changes only through setSelect.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getHighlight() {
        return highlight;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getAsk_gift_id() {
        return ask_gift_id;
    }

    public void setAsk_gift_id(String ask_gift_id) {
        this.ask_gift_id = ask_gift_id;
    }

    public ChatUserDM getSender() {
        return sender;
    }

    public void setSender(ChatUserDM sender) {
        this.sender = sender;
    }

    public ChatUserDM getReceiver() {
        return receiver;
    }

    public void setReceiver(ChatUserDM receiver) {
        this.receiver = receiver;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
