/*
 * Fetches one random voice dialog from the voice dialog API and shows it on a
 * VoiceDialogDetailView, or shows the server's error reason as a toast. Each call makes one new
 * request, and nothing is kept between calls.
 */
package com.tordavel.app.presenter;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.callback.NetworkView;
import com.tordavel.app.view.VoiceDialogDetailView;

public class VoiceDialogPresenter2 extends BasePresenter {

    private VoiceDialogDetailView view;
    private VoiceDialogApi controller;

    public VoiceDialogPresenter2(VoiceDialogDetailView view) {
        this.view = view;
        controller = AppController.getVoiceDialogApi();
    }

    public void loadVoiceDialog() {
        controller.loadRandomDialog(new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkCallbackData(result,true))
                    return;
                // Success is read from error_code here; a result rejected by checkCallbackData
                // goes no further.
                if (result.getError_code() == 0) {
                    view.showVoiceDialog(result);
                } else {
                    view.showToast(result.getError_reason());
                }
            }
        });
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
