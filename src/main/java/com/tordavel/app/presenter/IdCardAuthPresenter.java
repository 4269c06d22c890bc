/*
 * Reads and submits real-name ID card verification through the user API. loadIdCard fetches the
 * current status and shows it. submitIdCard sends the front and back image URLs, and on error code
 * 0 copies the returned auth value and auth text onto the current user before showing the result,
 * so later reads of the current user see the new state. Only the submit path ends the view's
 * loading state.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.UploadIdCard;
import com.tordavel.app.view.IdCardView;

public class IdCardAuthPresenter extends BaseResponsePresenter {

    private IdCardView view;
    private UserApi controller;

    public IdCardAuthPresenter(IdCardView view) {
        this.view = view;
        // The field has no initializer, so this check always passes and each presenter fetches the
        // user API once.
        if (controller == null) {
            controller = AppController.getUserApi();
        }
    }

    // 加载实名认证状态
    public void loadIdCard() {
        controller.loadIdCardStatus(new DataCallback<UploadIdCard>() {
            @Override
            public void dataCallback(UploadIdCard obj) {
                // This callback never calls requestDataFinish, so the view must not rely on it to
                // end a loading state.
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        view.showIdCard(obj);
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }


    // 提交实名认证
    public void submitIdCard(String frontUrl, String backUrl) {
        controller.uploadIdCard(frontUrl, backUrl, new DataCallback<UploadIdCard>() {
            @Override
            public void dataCallback(UploadIdCard obj) {
                view.requestDataFinish();
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        // Both fields are written to the shared current-user object, not to a copy
                        // held by this presenter.
                        controller.getCurrentUser().setIdcard_auth(obj.getAuth());
                        controller.getCurrentUser().setIdcard_auth_text(obj.getAuth_text());
                        view.showIdCard(obj);
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }


    // 获取应用配置中的xCode
    public String getXCode() {
        // Reads xCode from the runtime app config each time it is called.
        return RuntimeData.getInstance().getAppConfig().xCode;
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
