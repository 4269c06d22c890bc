package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * Full voice dialog screen contract covering display, update, loading, clearing, refresh and
 * paging.
 */
public interface VoiceDialogActionView extends NetworkView {

    void performAction();

    void showVoiceDialog(VoiceDialog voiceDialog);

    void setLoading(boolean isLoading);

    void updateVoiceDialog(VoiceDialog voiceDialog);

    void clear();

    void refresh();

    void load();
}
