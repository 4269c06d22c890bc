/*
 * Resets a password with an SMS code in two steps. sendPasswordCode requests a "password" token
 * for the phone with country code "86" and stores the returned SmsToken. resetPassword refuses to
 * run until that token exists, then sends the phone, new password, code, the token's sms_token and
 * "86" to changePassword, and tells the view on error 0.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.SmsToken;
import com.tordavel.app.R;
import com.tordavel.app.view.ContentActionView2;

public class ResetPasswordPresenter extends BaseResponsePresenter {

    private ContentActionView2 view;
    private UserApi controller;

    public ResetPasswordPresenter(ContentActionView2 view) {
        this.view = view;
        if (controller == null) {
            controller = AppController.getUserApi();
        }
    }

    // 请求重置密码验证码
    public void sendPasswordCode(String phone) {
        controller.requestSmsToken("password", phone, "86", new DataCallback<SmsToken>() {
            @Override
            public void dataCallback(SmsToken obj) {
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        // Kept for resetPassword; a later successful request replaces it.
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
     * Null until a code request succeeds; resetPassword checks it before sending.
     */
    private SmsToken smsToken;

    // 重置密码
    public void resetPassword(String phone, String password, String code) {
        // Without a token no request is made; only a prompt to request a code is shown.
        if (smsToken == null) {
            view.showToast(R.string.please_send_verification_code);
            return;
        }
        // 重置密码接口
        controller.changePassword(phone, password, code, smsToken.getSms_token(), "86", new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                // Neither callback here calls requestDataFinish, so any loading state shown by the
                // view must be ended by the view itself.
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        view.onPasswordReset();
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
