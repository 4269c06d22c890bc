package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * View that shows a voice dialog and can clear it.
 */
public interface VoiceDialogRefreshView extends NetworkView {

    void showDialog(VoiceDialog voiceDialog);

    void closeDialog();
}
