/*
 * Sends a new Weixin value through UserApi.loadUserExtra. On an OK reply, it writes the value into
 * the current user object and tells the view. A rejected reply is dropped, and an error reply is
 * shown as a toast.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseApiPresenter;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.ClickableView;

public class WeixinPresenter extends BaseApiPresenter {

    private ClickableView view;
    private UserApi controller;

    public WeixinPresenter(ClickableView view) {
        this.view = view;
        controller = AppController.getUserApi();
    }

    /**
     * weixin is final because the callback stores this same value once the reply arrives.
     */
    public void updateWeixin(final String weixin) {
        controller.loadUserExtra(weixin, new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                handleUser(object);
            }

            public void handleUser(User user){
                if(!checkResponse(user,true))
                    return;
                if(user.getError()==user.OK){
                    // The local user changes only after an OK reply, so a failed request leaves
                    // the stored value as it was.
                    getUser().setWeixin(weixin);
                    view.onWeixinUpdated();
                }else{
                    view.showToast(user.getError_reason());
                }
            }
        });
    }

    public User getUser(){
        return controller.getCurrentUser();
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
