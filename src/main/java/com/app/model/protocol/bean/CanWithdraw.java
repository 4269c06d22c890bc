/*
 * Response model adding one boolean, can_withdraw, to BaseProtocol and nothing else.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

public class CanWithdraw extends BaseProtocol {
	private boolean can_withdraw;

	public boolean isCan_withdraw() {
		return can_withdraw;
	}

	public void setCan_withdraw(boolean can_withdraw) {
		this.can_withdraw = can_withdraw;
	}
}
