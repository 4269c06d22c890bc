/*
 * Binds a mobile number in two steps. sendVerificationCode requests an SMS token for "auth_mobile"
 * with country code "86" and stores it. bindMobile then sends the stored token with the entered
 * code and number. On success it writes the number onto the current user object and notifies
 * UserActionView2.
 */
package com.tordavel.app.presenter;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.callback.NetworkView;
import com.app.model.protocol.bean.SmsToken;
import com.app.model.protocol.bean.User;
import com.app.presenter.Presenter;
import com.tordavel.app.R;
import com.tordavel.app.view.UserActionView2;

public class PhoneBindPresenter extends Presenter{
    private UserApi accountController;
    private UserActionView2 view;
    /**
     * Null until a code request succeeds, and each later successful request replaces it.
     * bindMobile refuses to run while it is null.
     */
    private SmsToken smsToken;

    public PhoneBindPresenter(UserActionView2 view) {
        this.view = view;
        if (accountController == null) {
            accountController = AppController.getUserApi();
        }
    }
    /**
     * 发送短信验证码
     * @param mobile
     */
    public void sendVerificationCode(String mobile) {
        accountController.requestSmsToken("auth_mobile", mobile, "86", new DataCallback<SmsToken>() {
            @Override
            public void dataCallback(SmsToken responseInfo) {
                handleSmsToken(responseInfo);
            }

            public void handleSmsToken(SmsToken responseInfo) {
                if (!isValidResponse(responseInfo, true)) {
                    return;
                }
                int err = responseInfo.getError();
                if (err == 0) {
                    smsToken = responseInfo;
                    view.onCodeSent();
                } else {
                    view.showToast(responseInfo.getError_reason());
                }
            }
        });
    }

    public void bindMobile(String code, String mobile) {
        // Without a token no bind request is sent. The view only gets a toast asking for a code
        // first.
        if (smsToken == null) {
            view.showToast(R.string.please_send_verification_code);
            return;
        }

        accountController.bindPhone(smsToken.getSms_token(), code, mobile, "mobile", "", "", "", new DataCallback<User>() {
            @Override
            public void dataCallback(User responseInfo) {
                handleUser(responseInfo);
            }

            public void handleUser(User responseInfo) {
                if (!isValidResponse(responseInfo, true)) {
                    return;
                }
                int err = responseInfo.getError();
                if (err == 0) {
                    // 更新用户
                    getCurrentUser().setAuthed_mobile(mobile);
                    view.onBindSuccess(responseInfo);
                } else {
                    view.showToast(responseInfo.getError_reason());
                }
            }

        });
    }

    public User getCurrentUser() {
        return accountController.getCurrentUser();
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
