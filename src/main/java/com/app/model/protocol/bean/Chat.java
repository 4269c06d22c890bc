/*
 * Holds one chat message: ids and sequence numbers, sender and receiver, a balance, and a content
 * string. The content is JSON whose shape depends on the message type. The typed getters parse it
 * with fastjson on every call into Content, Gift, UserOnline, Audio or Image, and each returns
 * null for null or empty content. isGift and isOpenVip test content_type and action against fixed
 * strings.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.model.dao.bean.ChatUserDM;
import com.app.model.protocol.BaseProtocol;

public class Chat extends BaseProtocol {

	private String id;
	private long seq;
	private String content_type;
	private String content;
	private long created_at;
	private String description;
	private ChatUserDM sender;
	private ChatUserDM receiver;
	private String client_seq;
	private String size; // 大小
	private String action;

	public UserItem getBalance() {
		return balance;
	}

	public void setBalance(UserItem balance) {
		this.balance = balance;
	}

	/**
	 * Declared after its accessors but is an ordinary field like the others.
	 */
	private UserItem balance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getContent() {
		return content;
	}

	/**
	 * A new object is parsed on each call and not cached, so changes made to it are not written
	 * back to content.
	 */
	public Content getContentObject() {
		if (TextUtils.isEmpty(content))
			return null;
		return JSON.parseObject(content, Content.class);
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Besides parsing, it copies this message's sender onto the gift, so the gift carries the
	 * sender even though it is read from content.
	 */
	public Gift getGift() {
		if (TextUtils.isEmpty(content))
			return null;
		Gift gift = JSON.parseObject(content, Gift.class);
		gift.setSender(getSender());
		return gift;
	}

	public UserOnline getUserOnline() {
		if (TextUtils.isEmpty(content))
			return null;
		return JSON.parseObject(content, UserOnline.class);
	}

	public Audio getAudio() {
		if (TextUtils.isEmpty(content))
			return null;
		return JSON.parseObject(content, Audio.class);
	}

	public Image getImage() {
		if (TextUtils.isEmpty(content))
			return null;
		return JSON.parseObject(content, Image.class);
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getClient_seq() {
		return client_seq;
	}

	public void setClient_seq(String client_seq) {
		this.client_seq = client_seq;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Exact match on "gift/list"; a null content_type gives false.
	 */
	public boolean isGift() {
		return TextUtils.equals(content_type, "gift/list");
	}
	
	public boolean isOpenVip() {
		return TextUtils.equals(action, "open_vip");
	}
	
	
}
