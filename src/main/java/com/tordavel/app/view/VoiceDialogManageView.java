package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Voice dialog list; removal is by index, while add and update take the dialog itself.
 */
public interface VoiceDialogManageView extends NetworkView {

    void removeVoiceDialog(int index);

    void updateVoiceDialog(VoiceDialog voiceDialog);

    void addVoiceDialog(VoiceDialog voiceDialog);

    void refresh();

    void load();
}
