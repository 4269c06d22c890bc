/*
 * Sends a plain text message as a "text/normal" batch through the chat API, then reports the sent
 * batch or the server's error to a BatchActionView.
 */
package com.tordavel.app.presenter;

import com.app.controller.AppController;
import com.app.controller.ChatApi;
import com.app.controller.DataCallback;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Batch;
import com.app.callback.NetworkView;
import com.tordavel.app.view.BatchActionView;

public class TextMessagePresenter extends BasePresenter {
    private BatchActionView view;
    private ChatApi controller;

    public TextMessagePresenter(BatchActionView view) {
        this.view = view;
        controller = AppController.getChatApi();
    }
    public void sendText(String msg){
        // The link url is empty and the link name is "0" for text; the message body travels as the
        // text argument.
        controller.loadBatch("text/normal", msg, "", "0", "", new DataCallback<Batch>() {
            @Override
            public void dataCallback(Batch result) {
                // Called before the check, so the view's loading state ends on every reply.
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
