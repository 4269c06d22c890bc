/*
 * Callback contract for chat: sending messages, loading chat users, batches, top notifications and
 * call records, reporting, deleting, blocking and unblocking. Every method returns void and
 * delivers its result through a DataCallback typed to the response.
 */
package com.app.controller;

import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.protocol.CallRecordListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.Chat;
import com.app.model.protocol.bean.TopNotify;
import com.app.model.protocol.bean.UserItem;

/**
 * 作用：消息子系统接口
 */
public interface ChatApi {
    void sendChatMessage(ChatMsgDM chatMsgEntity, final DataCallback<Chat>callback);
    void loadChatUsers(final DataCallback<UserItem>callback);
    /**
     * page, per_page, count and last_date are all strings, so callers convert numeric paging
     * values before calling.
     */
    void loadBatch(String batch_id,String page,String per_page,String count,String last_date,final DataCallback<Batch>callback);
    void loadTopNotify(boolean isFirst, String lastMessage, String savePath, final DataCallback<TopNotify> callback);
    void reportChat(String msgId,final DataCallback<GeneralResultP>callback);
    void reportUser(String mProfileId,String targetId,String mNotePad,final DataCallback<GeneralResultP>callback);
    /**
     * Both call-record methods take a CallRecordListP and deliver the same type through the
     * callback.
     */
    void loadCallRecords(CallRecordListP callRecordListP, final DataCallback<CallRecordListP>callback);
    void loadMoreCallRecords(CallRecordListP callRecordListP, final DataCallback<CallRecordListP>callback);
    void deleteChat(String mProfileId,final DataCallback<GeneralResultP>callback);
    void blockChat(String mHarassProfileId,final DataCallback<GeneralResultP>callback);
    void unblockChat(String mProfileId,final DataCallback<GeneralResultP>callback);
}
