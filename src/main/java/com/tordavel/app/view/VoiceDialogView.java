/*
 * NetworkView contract that adds one callback, showDialog, which receives a VoiceDialog.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

public interface VoiceDialogView extends NetworkView {

    void showDialog(VoiceDialog voiceDialog);
}
