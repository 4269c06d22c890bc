/*
 * Response model for a list request whose payload is the assistant_messages list of ChatAssistant
 * items, on top of the BaseListProtocol fields.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.ChatAssistant;

import java.util.List;

public class ChatAssistantListP extends BaseListProtocol {
	private List<ChatAssistant> assistant_messages;

	public List<ChatAssistant> getAssistant_messages() {
		return assistant_messages;
	}

	public void setAssistant_messages(List<ChatAssistant> assistant_messages) {
		this.assistant_messages = assistant_messages;
	}

}
