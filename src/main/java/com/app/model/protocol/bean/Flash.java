/*
 * Response model adding one value, current_user_num, kept as a string.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

public class Flash extends BaseProtocol {
	private String current_user_num;

	public String getCurrent_user_num() {
		return current_user_num;
	}

	public void setCurrent_user_num(String current_user_num) {
		this.current_user_num = current_user_num;
	}
}
