/*
 * Registers a user with an SMS code in two steps. sendRegisterCode requests a "register" token for
 * the phone with country code "86" and stores the returned SmsToken. register refuses to run until
 * that token exists, then sends the gender, phone, code, the token's sms_token and "86" to
 * registerUser, and passes the new User to the view on error 0.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.protocol.bean.SmsToken;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.view.UserContentView;

public class RegisterPresenter extends BaseResponsePresenter {

    private UserContentView view;
    private UserApi controller;

    public RegisterPresenter(UserContentView view) {
        this.view = view;
        if (controller == null) {
            controller = AppController.getUserApi();
        }
    }

    // 请求注册验证码
    public void sendRegisterCode(String phone) {
        controller.requestSmsToken("register", phone, "86", new DataCallback<SmsToken>() {
            @Override
            public void dataCallback(SmsToken obj) {
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        // Kept for register; a later successful request replaces it.
                        smsToken = obj;
                        view.onCodeSent();
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Null until a code request succeeds; register checks it before sending anything.
     */
    private SmsToken smsToken;

    // 注册
    public void register(String gender, String phone, String code) {
        // Without a token no request is sent and the loading state is left as it is.
        if (smsToken == null) {
            view.showToast(R.string.please_send_verification_code);
            return;
        }
        controller.registerUser(gender, phone, code, smsToken.getSms_token(), "86", new DataCallback<User>() {
            @Override
            public void dataCallback(User obj) {
                // Loading ends before the response is checked, so failures also end it.
                view.requestDataFinish();
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        view.onRegistered(obj);
                    } else {
                        view.showToast(obj.getError_reason());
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
