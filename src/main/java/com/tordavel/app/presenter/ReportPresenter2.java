/*
 * Submits a report about a user with content and a type. It then shows the server's reason and, on
 * success, calls onReportSubmitted. The request goes through the user API's updateAvatar call,
 * with the three arguments in the order received.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.AbstractPresenter;
import com.app.model.protocol.GeneralResultP;
import com.tordavel.app.view.ActionView2;

/**
 * 描述：举报
 */
public class ReportPresenter2 extends AbstractPresenter {

    private ActionView2 view;
    private UserApi controller;

    public ReportPresenter2(ActionView2 view) {
        this.view = view;
        if (controller == null) {
            controller = AppController.getUserApi();
        }
    }

    /**
     * 提交举报
     */
    public void submitReport(String userId, String content, String type) {
        // A response rejected by checkResult leaves the view unchanged, and no loading state is
        // ended here.
        controller.updateAvatar(userId, content, type, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP response) {
                if (checkResult(response, true)) {
                    if (response.getError() == 0) {
                        view.showToast(response.getError_reason());
                        view.onReportSubmitted();
                    } else {
                        view.showToast(response.getError_reason());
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
