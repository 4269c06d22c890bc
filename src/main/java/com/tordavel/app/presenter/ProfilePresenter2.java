/*
 * Gives an EmptyView presenter access to the current user from the user API and makes no requests
 * of its own.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.UserApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.EmptyView;

public class ProfilePresenter2 extends BaseResponsePresenter {

    private UserApi controller;
    private EmptyView view;

    public ProfilePresenter2(EmptyView view) {
        this.view = view;
        controller = AppController.getUserApi();
    }

    public User getUser() {
        return controller.getCurrentUser();
    }

    @Override
    public NetworkView getView() {
        return view;
    }

}
