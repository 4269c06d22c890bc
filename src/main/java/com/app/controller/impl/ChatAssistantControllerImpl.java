/*
 * Wraps the assistant-message endpoints in a lazily created singleton. Each method builds its URL
 * with RuntimeData.getURL, sends one HTTPCaller request and hands the parsed ChatAssistant,
 * ChatAssistantListP or GeneralResultP to the caller's DataCallback.
 */
package com.app.controller.impl;

import android.text.TextUtils;

import com.app.controller.ChatAssistantApi;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.ChatAssistantListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.ChatAssistant;

import java.util.ArrayList;
import java.util.List;

public class ChatAssistantControllerImpl implements ChatAssistantApi {

    private static ChatAssistantApi instance;

    /**
     * Created on the first call, without locking, and reused afterwards.
     */
    public static ChatAssistantApi getInstance() {
        if (instance == null) {
            instance = new ChatAssistantControllerImpl();
        }
        return instance;
    }

    private ChatAssistantControllerImpl() {
    }


    @Override
    public void fetchAssistant(String content_type, String content, String fileUrl, int voiceLength, DataCallback<ChatAssistant> callback) {
        final String url = RuntimeData.getInstance().getURL("/api/assistant_messages/create");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("content_type", content_type));
        // content and file_oss_url are sent only when non-empty, while content_type and duration
        // are always sent. For example, a text message with no file and voiceLength 0 sends
        // content_type, content and duration="0".
        if (!TextUtils.isEmpty(content)) {
            params.add(new NameValuePair("content", content));
        }
        if (!TextUtils.isEmpty(fileUrl)) {
            params.add(new NameValuePair("file_oss_url", fileUrl));
        }
        params.add(new NameValuePair("duration", voiceLength+""));
        // This request goes out through postFile rather than the post used for deletion.
        HTTPCaller.Instance().postFile(ChatAssistant.class,url,params,callback);
    }

    @Override
    public void loadAssistantList(DataCallback<ChatAssistantListP> callback) {
       final String url = RuntimeData.getInstance().getURL("/api/assistant_messages");
        HTTPCaller.Instance().get(ChatAssistantListP.class,url,callback);
    }

    @Override
    public void deleteAssistant(String assistantId, DataCallback<GeneralResultP> callback) {
        final String url = RuntimeData.getInstance().getURL("/api/assistant_messages/delete");
        List<NameValuePair> params = new ArrayList<>();
        // The assistant id is the only parameter sent.
        params.add(new NameValuePair("id", assistantId));
        HTTPCaller.Instance().post(GeneralResultP.class,url,params,callback);
    }


}
