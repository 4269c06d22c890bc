package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Main screen contract: unread count, incoming and accepted voice dialogs, the grab chat tip, and
 * opening flash chat or the radar.
 */
public interface VoiceDialogActionView extends NetworkView {

    void updateUnreadCount();

    void showDialog(VoiceDialog voiceDialog);

    void showGrabChatPopup(boolean isShow);

    void showAcceptedDialog(VoiceDialog voiceDialog);

    void closeDialog();

    void showFlashes();

    void showRadar();
}
