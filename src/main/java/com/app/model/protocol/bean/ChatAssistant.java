/*
 * Holds one assistant message: id, owner, content type, content, auth flag with its text, and a
 * duration. The constructors fill only the values they take, leaving id null and duration 0 when
 * these are not given. isText, isAudio and isImage compare content_type exactly with a fixed type
 * string, so a null or other type makes all three false.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.app.model.protocol.BaseProtocol;

public class ChatAssistant extends BaseProtocol {
	private String id;
	private String user_id;
	private String content_type;
	private String content;
	/**
	 * Starts at 0 unless a setter changes it; no constructor sets it.
	 */
	private int auth = 0;
	private String auth_text;
	private int duration;

	public ChatAssistant() {
	}

	public ChatAssistant(String content_type, String content) {
		this.content_type = content_type;
		this.content = content;
	}

	/**
	 * Takes a duration along with the content, with the id left null.
	 */
	public ChatAssistant(String content_type, String content, int duration) {
		this.content_type = content_type;
		this.content = content;
		this.duration = duration;
	}

	public ChatAssistant(String id, String content_type, String content) {
		this.id = id;
		this.content_type = content_type;
		this.content = content;
	}

	public ChatAssistant(String id, String content_type, String content,
			int duration) {
		this.id = id;
		this.content_type = content_type;
		this.content = content;
		this.duration = duration;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public void setContent(String content) {
		this.content = content;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public String getAuth_text() {
		return auth_text;
	}

	public void setAuth_text(String auth_text) {
		this.auth_text = auth_text;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isText() {
		return TextUtils.equals(content_type, "text/normal");
	}

	public boolean isAudio() {
		return TextUtils.equals(content_type, "audio/normal");
	}

	public boolean isImage() {
		return TextUtils.equals(content_type, "image/normal");
	}
}
