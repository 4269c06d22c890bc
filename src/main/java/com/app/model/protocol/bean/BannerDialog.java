/*
 * Plain holder for one dialog identifier, kept as a string.
 */
package com.app.model.protocol.bean;

public class BannerDialog {
	private String dialog_id;

	public String getDialog_id() {
		return dialog_id;
	}

	public void setDialog_id(String dialog_id) {
		this.dialog_id = dialog_id;
	}

}
