package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Voice dialog list; removal is by index, while add and update take the dialog itself.
 */
public interface VoiceDialogManageView extends NetworkView {

    void showDuration(int elapsedSeconds);

    void onCallAccepted(VoiceDialog voiceDialog);

    void onDialogAccepted(VoiceDialog voiceDialog);

    void onClose();

    void onReportFailed();
}
