/*
 * Fetches an assistant reply for a sentence and passes it to the view. The controller is obtained
 * once in the constructor and requestAssistant sends the request. The callback passes a successful
 * result to onAssistantLoaded or shows the server's reason as a toast.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.ChatAssistantApi;
import com.app.controller.DataCallback;
import com.app.presenter.AbstractPresenter;
import com.app.model.protocol.bean.ChatAssistant;
import com.tordavel.app.view.ChatAssistantView2;

/**
 * 描述：聊天助手
 */
public class ChatAssistantPresenter extends AbstractPresenter {

    private ChatAssistantView2 view;
    private ChatAssistantApi controller;

    public ChatAssistantPresenter(ChatAssistantView2 view) {
        this.view = view;
        if (controller == null) {
            controller = AppController.getChatAssistantApi();
        }
    }

    /**
     * 请求助手文本
     */
    public void requestAssistant(String sentence) {
        String botId = "";
        // The bot id is sent empty and the mode string and numeric argument are fixed, so only the
        // sentence changes between requests. When checkResult rejects the response, nothing
        // reaches the view.
        controller.fetchAssistant("text/normal", sentence, botId, 0, new DataCallback<ChatAssistant>() {
            @Override
            public void dataCallback(ChatAssistant response) {
                if (checkResult(response, true)) {
                    if (response.getError() == 0) {
                        view.onAssistantLoaded(response);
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
