/*
 * Callback contract to list, delete and fetch chat assistants; only fetchAssistant takes filters
 * and an integer page number.
 */
package com.app.controller;

import com.app.model.protocol.ChatAssistantListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.ChatAssistant;

/**
 * 作用：助手接口
 */
public interface ChatAssistantApi {
    void loadAssistantList(final DataCallback<ChatAssistantListP> callback);
    void deleteAssistant(String assistantId, final DataCallback<GeneralResultP> callback);
    void fetchAssistant(String country,String language,String filter,int pageNumber,final DataCallback<ChatAssistant> callback);
}
