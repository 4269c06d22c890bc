package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Call dialog: elapsed seconds, an accepted call or dialog, closing and a failed report.
 */
public interface VoiceDialogManageView extends NetworkView {

    void showDuration(int elapsedSeconds);

    void onCallAccepted(VoiceDialog voiceDialog);

    void onDialogAccepted(VoiceDialog voiceDialog);

    void onClose();

    void onReportFailed();
}
