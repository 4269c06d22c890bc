/*
 * Gives the home screen the current user, the auth-version flag and the current voice dialog.
 * loadDialog asks VoiceDialogApi for the current dialog. A rejected reply is dropped, an OK one
 * goes to the view's showDialog, and an error reason is shown as a toast.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.UserListApi;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BaseApiPresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.view.VoiceDialogView;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends BaseApiPresenter {

    private VoiceDialogView view;
    private UserApi userController;
    private VoiceDialogApi systemController;
    private UserListApi dialogController;
    private List<Banner> banners;
    private boolean authVersion = true;

    public HomePresenter(VoiceDialogView view) {
        this.view = view;
        userController = AppController.getUserApi();
        systemController = AppController.getVoiceDialogApi();
        dialogController = AppController.getUserListApi();
        banners = new ArrayList<>();
    }

    /**
     * Read from UserApi on every call; nothing is cached here.
     */
    public User getUser(){
        return userController.getCurrentUser();
    }

    /**
     * Reads the flag from shared runtime data on each call.
     */
    public boolean isAuthVersion2(){
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    public void loadDialog(){
        systemController.loadCurrentDialog(new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog object) {
                handleDialog(object);
            }

            public void handleDialog(VoiceDialog dialog){
                // A reply rejected by checkResponse ends the handling without reaching the view.
                if (!checkResponse(dialog, true))
                    return;
                if (dialog.getError() == dialog.OK) {
                    view.showDialog(dialog);
                } else {
                    view.showToast(dialog.getError_reason());
                }
            }
        });
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
