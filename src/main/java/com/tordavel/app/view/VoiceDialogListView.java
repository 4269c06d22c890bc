package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Voice dialog list that shows, removes by index, clears and loads.
 */
public interface VoiceDialogListView extends NetworkView {

    void showVoiceDialog(VoiceDialog voiceDialog);

    void removeVoiceDialog(int index);

    void clear();

    void load();
}
