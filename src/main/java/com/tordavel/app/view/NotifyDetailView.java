package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Notice detail view that shows the notice, a voice dialog or plain text.
 */
public interface NotifyDetailView extends NetworkView {

    void onFlashTimeout(Notify notify);

    void showVoiceDialog(VoiceDialog voiceDialog);

    void showNumber(String number);
}
