package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Flash chat view that shows a timeout notice, a voice dialog or the online count.
 */
public interface NotifyDetailView extends NetworkView {

    void onFlashTimeout(Notify notify);

    void showVoiceDialog(VoiceDialog voiceDialog);

    void showNumber(String number);
}
