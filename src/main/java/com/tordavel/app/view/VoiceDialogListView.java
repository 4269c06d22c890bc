package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Grab chat list: refreshed dialogs, a grab by index, an accepted dialog, and closing.
 */
public interface VoiceDialogListView extends NetworkView {

    void onDialogAccepted(VoiceDialog voiceDialog);

    void onGrabClick(int position);

    void closeDialog();

    void refreshDialogs();
}
