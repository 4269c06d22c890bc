/*
 * Runs SMS-code login in two steps. sendLoginCode requests a "login" token for the phone with
 * country code "86" and stores the returned SmsToken. login refuses to run until that token
 * exists, then sends the phone, the code and the token's sms_token to loginBySms, and moves to the
 * main screen on error 0. getXCode and getUser expose the app config value and the current user.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.SmsToken;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.view.ContentActionView;

public class LoginPresenter extends BaseResponsePresenter {

    private ContentActionView view;
    private UserApi controller;

    public LoginPresenter(ContentActionView view) {
        this.view = view;
        if (controller == null) {
            controller = AppController.getUserApi();
        }
    }

    // 请求登录验证码
    public void sendLoginCode(String phone) {
        controller.requestSmsToken("login", phone, "86", new DataCallback<SmsToken>() {
            @Override
            public void dataCallback(SmsToken obj) {
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        // Kept for login; a later successful request replaces it, so only the
                        // newest token is sent.
                        smsToken = obj;
                        view.onCodeSent();
                    } else {
                        view.showToast(obj.getError_reason());
                        // Only the failure path hides progress here; on success the view handles
                        // onCodeSent.
                        view.hideProgress();
                    }
                }
            }
        });
    }

    /**
     * Null until a code request succeeds; login checks this before sending anything.
     */
    private SmsToken smsToken;

    // 登录
    public void login(String phone, String code) {
        // Without a token no request is made and no progress is shown, only a prompt to request a
        // code.
        if (smsToken == null) {
            view.showToast(R.string.please_send_verification_code);
            return;
        }
        // Progress shown here is ended by requestDataFinish in the callback, whatever the outcome.
        view.showProgress(R.string.loading, false);
        controller.loginBySms(phone, code, smsToken.getSms_token(), new DataCallback<User>() {
            @Override
            public void dataCallback(User obj) {
                view.requestDataFinish();
                if (checkResponse(obj, true)) {
                    // Only error 0 navigates; any other code leaves the user on this screen with
                    // the server's reason.
                    if (obj.getError() == 0) {
                        view.goToMain();
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }

    // 获取应用配置中的xCode
    public String getXCode() {
        return RuntimeData.getInstance().getAppConfig().xCode;
    }

    // 获取当前用户信息
    public User getUser() {
        return controller.getCurrentUser();
    }

    @Override
    public NetworkView getView() {
        return view;
    }

}
