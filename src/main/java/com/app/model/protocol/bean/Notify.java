/*
 * Holds a notification's action, diamond amount, description, receiver and redirect url.
 * isFlashTimeout and isGiveDiamond compare action exactly with "flash_timeout" and "give_diamond";
 * a null or different action makes both false, so at most one of them holds.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

public class Notify {
	private String action;
	private String diamond;
	private String description;
	private String receiver_id;
	private String redirect_url;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDiamond() {
		return diamond;
	}

	public void setDiamond(String diamond) {
		this.diamond = diamond;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(String receiver_id) {
		this.receiver_id = receiver_id;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	public boolean isFlashTimeout() {
		return TextUtils.equals("flash_timeout", action);
	}

	public boolean isGiveDiamond() {
		return TextUtils.equals("give_diamond", action);
	}
}
