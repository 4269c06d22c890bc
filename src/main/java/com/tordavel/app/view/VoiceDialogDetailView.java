/*
 * NetworkView contract that adds one callback, showVoiceDialog, which receives a VoiceDialog.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

public interface VoiceDialogDetailView extends NetworkView {

    void showVoiceDialog(VoiceDialog voiceDialog);
}
