/*
 * Binds a view to the user API and exposes it as the network view; it defines no requests of its
 * own.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.UserApi;
import com.app.presenter.AbstractPresenter;
import com.tordavel.app.view.MarkerView;

public class SettingsPresenter extends AbstractPresenter {
    private MarkerView view;
    private UserApi controller;

    public SettingsPresenter(MarkerView view) {
        this.view = view;
        if (controller == null) {
            controller = AppController.getUserApi();
        }
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
