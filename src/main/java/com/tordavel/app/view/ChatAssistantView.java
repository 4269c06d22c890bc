/*
 * NetworkView contract that adds one callback, which receives the created ChatAssistant.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.ChatAssistant;

public interface ChatAssistantView extends NetworkView {

    void onAssistantCreated(ChatAssistant assistant);
}
