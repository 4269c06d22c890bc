/*
 * Uploads a local image on a background thread and, once an image URL comes back, sends it as an
 * "image/normal" batch message through the chat API. The view shows a progress indicator for the
 * whole run, then gets either onBatchSent or a toast. uploadImage is the entry point, and
 * sendMedia relies on the URL it produced.
 */
package com.tordavel.app.presenter;

import android.text.TextUtils;

import com.app.executor.ExecutorManager;
import com.app.controller.AppController;
import com.app.controller.ChatApi;
import com.app.controller.DataCallback;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Batch;
import com.app.util.MLog;
import com.app.callback.NetworkView;
import com.tordavel.app.view.BatchActionView;

public class ImageUploadPresenter extends BasePresenter {

    private BatchActionView view;
    private ChatApi controller;

    public ImageUploadPresenter(BatchActionView view) {
        this.view = view;
        controller = AppController.getChatApi();
    }

    //上传图片到阿里云
    public void uploadImage(final String path) {
        // Progress is shown at once; it is ended by requestDataFinish in the send callback or on upload failure.
        view.showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking upload, which is why this work runs on its own thread rather than the
                // caller's.
                String imageUrl = AppController.getRegionApi().uploadFile(path);
                // An empty URL ends the work here; the progress shown above is hidden on the main
                // thread and the user is told.
                if(TextUtils.isEmpty(imageUrl)){
                    MLog.i("devtag","阿里云上传失败");
                    // The view is touched only through the main executor, because this code runs
                    // on the worker thread.
                    ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            view.requestDataFinish();
                            view.showToast("图片上传失败");
                        }
                    });
                    return;
                }
                //发送图片信息到服务器
                sendMedia("image/normal","",imageUrl,"");
            }
        }).start();
    }

    private void sendMedia(String kind,String text,String link_url,String link_name) {
        // Text and link name are empty for images, the URL travels as link_url, and the last
        // argument is always empty here.
        controller.loadBatch(kind, text, link_url, link_name, "", new DataCallback<Batch>() {
            @Override
            public void dataCallback(Batch result) {
                // Ends the progress started in uploadImage before any check, so it is hidden
                // whether the send succeeds or fails.
                view.requestDataFinish();
                if (!checkCallbackData(result,true))
                    return;
                if (result.getError() == 0) {
                    view.onBatchSent(result);
                } else {
                    view.showToast(result.getError_reason());
                }
            }
        });
    }

    @Override
    public NetworkView getView() {
        return view;
    }

}
