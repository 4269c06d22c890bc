/*
 * List response model whose payload is the dialogs list of VoiceDialog items, added to
 * BaseListProtocol.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.VoiceDialog;

import java.util.List;

public class VoiceDialogListP extends BaseListProtocol {
	private List<VoiceDialog> dialogs;

	public List<VoiceDialog> getDialogs() {
		return dialogs;
	}

	public void setDialogs(List<VoiceDialog> dialogs) {
		this.dialogs = dialogs;
	}
}
