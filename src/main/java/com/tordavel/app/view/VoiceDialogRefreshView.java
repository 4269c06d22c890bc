package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Invitation dialog that starts the accepted voice dialog or closes.
 */
public interface VoiceDialogRefreshView extends NetworkView {

    void showDialog(VoiceDialog voiceDialog);

    void closeDialog();
}
