/*
 * Backs a contact-settings screen. Each action sends one request through the UserApi fetched in
 * the constructor, and the reply comes back to an anonymous DataCallback. Every reply first passes
 * through the inherited checkResponse. An error code of 0 counts as success: the UserActionView is
 * updated, and for hidden-contact and Weixin binding the cached current user is updated too. Any
 * other code shows the reply's error_reason as a toast.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.AppController;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.tordavel.app.view.UserActionView;

public class ContactPresenter extends BasePresenter {

    private UserActionView view;
    private UserApi model;

    public ContactPresenter(UserActionView view) {
        this.view = view;
        model = AppController.getUserApi();
    }

    /**
     * On success the view moves to login. When checkResponse rejects the reply, nothing here runs.
     */
    public void unbindWeixin() {
        model.submitVerify(new DataCallback<GeneralResultP>() {

            @Override
            public void dataCallback(GeneralResultP data) {
                onUnbindResult(data);
            }

            public void onUnbindResult(GeneralResultP d) {
                if (checkResponse(d, true)) {
                    if (d.getError() == 0) {
                        view.navigateToLogin();
                    } else {
                        view.showToast(d.getError_reason());
                    }
                }
            }
        });
    }

    public void toggleHiddenContact() {
        // Sends the state the user should end up in. A user who is hidden now gives 0, and a
        // visible user gives 1.
        int hidden = getCurrentUser().isHidden_contact() ? 0 : 1;
        model.loadUserById(hidden, new DataCallback<User>() {

            @Override
            public void dataCallback(User data) {
                onHiddenToggled(data);
            }

            public void onHiddenToggled(User d) {
                if (checkResponse(d, true)) {
                    if (d.getError() == 0) {
                        // Flips the cached flag locally rather than reading it from the reply.
                        // This matches the value sent only if nothing changed the flag while the
                        // request was pending.
                        getCurrentUser().setHidden_contact(!getCurrentUser().isHidden_contact());
                        view.onHiddenContactChanged();
                    } else {
                        view.showToast(d.getError_reason());
                    }
                }
            }
        });
    }

    public String getXCode() {
        return RuntimeData.getInstance().getAppConfig().xCode;
    }

    public User getCurrentUser() {
        return model.getCurrentUser();
    }

    /**
     * Only the nickname from the reply is copied into the cached current user. The whole reply
     * object is handed to showWeixin.
     */
    public void bindWeixin(String uid, String openId, String accessToken) {
        model.bindPhone("", "", "", "weixin", uid, openId, accessToken, new DataCallback<User>() {

            @Override
            public void dataCallback(User data) {
                onWeixinBound(data);
            }

            public void onWeixinBound(User d) {
                if (checkResponse(d, true)) {
                    if (d.getError() == 0) {
                        getCurrentUser().setWeixin_nickname(d.getWeixin_nickname());
                        view.showWeixin(d);
                    } else {
                        view.showToast(d.getError_reason());
                    }
                }
            }
        });
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
