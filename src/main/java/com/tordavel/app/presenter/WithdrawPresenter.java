/*
 * Loads the refreshed user for a UserView and checks whether withdrawal is allowed. Both requests
 * go through UserApi asynchronously. A reply rejected by checkResponse is dropped, and a server
 * error is shown as a toast. An OK user goes to showUser, and an allowed withdrawal opens through
 * openWithdraw.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseApiPresenter;
import com.app.model.protocol.bean.CanWithdraw;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.UserView;

public class WithdrawPresenter extends BaseApiPresenter {

    private UserView view;
    private UserApi controller;

    public WithdrawPresenter(UserView view){
        this.view = view;
        if(controller==null)
            controller = AppController.getUserApi();
    }

    public void loadUser(){
        // An OK reply hands the refreshed user straight to the view; nothing is cached in this
        // presenter.
        controller.refreshUser(new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                handleUser(object);
            }

            public void handleUser(User user){
                if(!checkResponse(user,true)){
                    return;
                }

                if(user.getError()==user.OK){
                    view.showUser(user);
                }else{
                    view.showToast(user.getError_reason());
                }
            }
        });
    }

    public void checkWithdraw(){
        controller.loadCanWithdraw(new DataCallback<CanWithdraw>() {
            @Override
            public void dataCallback(CanWithdraw object) {
                handleWithdraw(object);
            }

            public void handleWithdraw(CanWithdraw canWithdraw){
                if(!checkResponse(canWithdraw,true)){
                    return;
                }

                if(canWithdraw.getError()== canWithdraw.OK){
                    // An OK reply can still refuse: when can_withdraw is false, the server's
                    // reason is shown instead of opening withdrawal.
                    if(canWithdraw.isCan_withdraw())
                        view.openWithdraw();
                    else
                        view.showToast(canWithdraw.getError_reason());
                }else{
                    view.showToast(canWithdraw.getError_reason());
                }
            }
        });
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
