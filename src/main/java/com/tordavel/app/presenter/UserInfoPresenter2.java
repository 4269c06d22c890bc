/*
 * Requests deletion of the current account and reports the outcome to the view: onAccountDeleted
 * on success, otherwise the server's reason as a toast. getUser reads the current user from the
 * same controller.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.AbstractPresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.SimpleView;

/**
 * 描述：注销
 */
public class UserInfoPresenter2 extends AbstractPresenter {

    private SimpleView view;
    private UserApi controller;

    public UserInfoPresenter2(SimpleView view) {
        this.view = view;
        controller = AppController.getUserApi();
    }

    public void submit() {
        // Success calls the view without a toast, unlike the error path. A response rejected by
        // checkResult reaches neither branch.
        controller.deleteAccount(new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP response) {
                if (checkResult(response, true)) {
                    if (response.getError() == 0) {
                        view.onAccountDeleted();
                    } else {
                        view.showToast(response.getError_reason());
                    }
                }
            }
        });
    }

    public User getUser() {
        return controller.getCurrentUser();
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
