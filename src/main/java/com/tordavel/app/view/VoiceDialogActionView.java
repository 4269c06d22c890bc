package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Full voice dialog screen contract covering display, update, loading, clearing, refresh and
 * paging.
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
