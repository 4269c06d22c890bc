/*
 * Uploads a verification video and submits the resulting URL. uploadVideo runs the upload on a new
 * thread. On success, submitVideoAuth sends the URL and ends the progress; on a good response it
 * copies the returned verification status and text onto the current user before notifying the
 * view.
 */
package com.tordavel.app.presenter;

import android.text.TextUtils;

import com.app.executor.ExecutorManager;
import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.AbstractPresenter;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.tordavel.app.view.SimpleActionView;

/**
 * 描述：视频认证
 */
public class VideoAuthPresenter extends AbstractPresenter {
    private SimpleActionView view;
    private UserApi controller;

    public VideoAuthPresenter(SimpleActionView view) {
        this.view = view;
        controller = AppController.getUserApi();
    }

    /**
     * 上传视频
     */
    public void uploadVideo(final String path) {
        // requestDataFinish ends this progress in both the failure branch and the submit callback.
        view.showProgress();
        // The upload blocks, so it runs off the main thread. When the URL is empty nothing is
        // submitted; the progress is dismissed and an error shown on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = AppController.getRegionApi().uploadFile(path);
                if (TextUtils.isEmpty(url)) {
                    MLog.i("kestrel", "阿里云上传失败");
                    ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            view.requestDataFinish();
                            view.showToast("视频上传失败");
                        }
                    });
                } else {
                    // submitVideoAuth is called on the upload thread, so its request starts from
                    // there.
                    submitVideoAuth(url);
                }
            }
        }).start();
    }

    public void submitVideoAuth(String url) {
        // Uses a fresh lookup of the user API rather than the stored controller. The result type
        // is User, whose status fields are read below.
        AppController.getUserApi().loadUserSummary(url, new DataCallback<User>() {
            @Override
            public void dataCallback(User response) {
                view.requestDataFinish();
                if (checkResult(response, true)) {
                    if (response.getError() == 0) {
                        view.showToast(response.getError_reason());
                        // getUser returns the controller's current user, which is updated in place
                        // here with the new status fields.
                        getUser().setVideo_auth(response.getVideo_auth());
                        getUser().setVideo_auth_text(response.getVideo_auth_text());
                        view.onVideoAuthSubmitted();
                    } else {
                        view.showToast(response.getError_reason());
                    }
                }
            }
        });
    }

    public User getUser() {
        return controller.getCurrentUser();
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
