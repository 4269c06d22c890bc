/*
 * Wraps the app's chat, notice, call-record and broadcast endpoints behind a lazily created
 * singleton. Each method resolves a path with RuntimeData.getURL, puts its arguments either in the
 * query string or in a NameValuePair list, and passes the expected response class and the caller's
 * callback to HTTPCaller. The methods share no state and can be called in any order. Optional
 * arguments that are null or empty are left out of the request rather than sent blank.
 */
package com.app.controller.impl;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.CallRecordListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Audio;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.Chat;
import com.app.model.protocol.bean.Image;
import com.app.model.protocol.bean.TopNotify;
import com.app.model.protocol.bean.UserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The interface shares this class's simple name, so it is written fully qualified.
 */
public class ChatApi implements com.app.controller.ChatApi {

    /**
     * Stays null until the first getInstance call creates it; later calls return this same object.
     */
    private static ChatApi instance;

    private ChatApi() {
    }

    public static ChatApi getInstance() {
        if (null == instance) {
            instance = new ChatApi();
        }
        return instance;
    }

    @Override
    public void blockChat(String ids, DataCallback<GeneralResultP> callback) {
        // Sends the given id string unchanged as the user_ids form field to the chats/ring
        // endpoint.
        String url = RuntimeData.getInstance().getURL("/api/chats/ring");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("user_ids", ids));
        HTTPCaller.Instance().post(GeneralResultP.class, url, params, callback);
    }

    @Override
    public void loadChatUsers(DataCallback<UserItem> callback) {
        String url = RuntimeData.getInstance().getURL("/api/users/chat_balance");
        HTTPCaller.Instance().get(UserItem.class, url, callback);
    }

    @Override
    public void loadTopNotify(boolean isConversationIn, String location, String contextUid, DataCallback<TopNotify> callback) {
        // The server expects 0 or 1 rather than a boolean.
        int inConversation = 0;
        if (isConversationIn) {//0 不存在会话中，1 存在会话中
            inConversation = 1;
        }
        // With isConversationIn true and location "home", the query becomes
        // ?open_notice=1&location=home; the values are concatenated without encoding.
        String url = RuntimeData.getInstance().getURL("/api/notices") + "?open_notice=" + inConversation + "&location=" + location;
        // user_id is only appended when a uid is given, so a null or empty contextUid asks for
        // notices without a user context.
        if (!TextUtils.isEmpty(contextUid)) {
            url += "&user_id=" + contextUid;
        }
        HTTPCaller.Instance().get(TopNotify.class, url, callback);
    }

    @Override
    public void reportUser(String location, String noticeType, String userId, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/notices/close");

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("location", location));
        params.add(new NameValuePair("notice_type", noticeType));
        // TextUtils.isEmpty is true for both null and "", so either value drops the user_id field.
        if (!TextUtils.isEmpty(userId)) {
            params.add(new NameValuePair("user_id", userId));
        }

        HTTPCaller.Instance().post(GeneralResultP.class, url, params, callback);
    }

    @Override
    public void reportChat(String ids, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/chats/report");

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("ids", ids));
        HTTPCaller.Instance().post(GeneralResultP.class, url, params, callback);
    }

    @Override
    public void sendChatMessage(ChatMsgDM message, DataCallback<Chat> callback) {
        String url = RuntimeData.getInstance().getURL("/api/chats/create");

        List params = new ArrayList();
        // The receiver's id is turned into a string by concatenating it with "".
        params.add(new NameValuePair("user_id", message.getReceiver().getId() + ""));
        params.add(new NameValuePair("content_type", message.getContent_type()));
        // This field is added for every message type whenever the message carries an uploaded file
        // URL, before the type-specific fields below.
        if (!TextUtils.isEmpty(message.getFileOssUrl())) {
            params.add(new NameValuePair("file_oss_url", message.getFileOssUrl()));
        }

        // Text adds content, audio adds the audio's file URL and duration, and image adds the
        // image's file URL and size; any other type sends only user_id, content_type and the
        // optional file URL.
        if (message.isText()) {
            params.add(new NameValuePair("content", message.getTextContent()));
        } else if (message.isAudio()) {
            Audio audio = message.getAudio();
            params.add(new NameValuePair("file_oss_url", audio.getFileOssUrl()));
            params.add(new NameValuePair("duration", audio.getDuration() + ""));
        } else if (message.isImage()) {
            Image image = message.getImage();
            params.add(new NameValuePair("file_oss_url", image.getFileOssUrl()));
            params.add(new NameValuePair("size", image.getSize()));
        }
        HTTPCaller.Instance().post(Chat.class,
                url, params, callback, false);
    }

    @Override
    public void loadCallRecords(CallRecordListP p, DataCallback<CallRecordListP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/histories");
        // next page after the one already loaded, capped at the last page
        int page = 1;
        // A null page object, null dialogs or current_page 0 requests page 1; with current_page 3
        // of 5 it requests 4, and with 5 of 5 it computes 6 and caps it back to 5.
        if (p != null && p.getDialogs() != null && p.getCurrent_page() != 0) {
            page = p.getCurrent_page() + 1;
            if (page >= p.getTotal_page()) {
                page = p.getTotal_page();
            }
        }
        url += "?page=" + page;
        HTTPCaller.Instance().get(CallRecordListP.class, url, callback);
    }

    @Override
    public void loadMoreCallRecords(CallRecordListP p, DataCallback<CallRecordListP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/rejected");
        // next page after the one already loaded, capped at the last page
        int page = 1;
        // Applies the same page rule as loadCallRecords, but against the rejected-dialogs
        // endpoint.
        if (p != null && p.getDialogs() != null && p.getCurrent_page() != 0) {
            page = p.getCurrent_page() + 1;
            if (page >= p.getTotal_page()) {
                page = p.getTotal_page();
            }
        }
        url += "?page=" + page;
        HTTPCaller.Instance().get(CallRecordListP.class, url, callback);
    }

    @Override
    public void loadBatch(String contentType, String content, String fileOssUrl, String duration, String size, DataCallback<Batch> callback) {
        String url = RuntimeData.getInstance().getURL("/api/chats/batch");

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("content_type", contentType));
        // Only content_type is always sent; content, file URL, duration and size are each added
        // only when non-empty, so one call can cover text, audio or image broadcasts.
        if (!TextUtils.isEmpty(content)) {
            params.add(new NameValuePair("content", content));
        }
        if (!TextUtils.isEmpty(fileOssUrl)) {
            params.add(new NameValuePair("file_oss_url", fileOssUrl));
        }
        if (!TextUtils.isEmpty(duration)) {
            params.add(new NameValuePair("duration", duration));
        }
        if (!TextUtils.isEmpty(size)) {
            params.add(new NameValuePair("size", size));
        }
        // Uses postFile rather than post for this request, with the same result class and callback
        // arguments.
        HTTPCaller.Instance().postFile(Batch.class,
                url, params, callback);
    }

    @Override
    public void unblockChat(String userId, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/chats/delete");
        List<NameValuePair> params = new ArrayList<>();
        // A null or empty userId leaves the list empty, so the chats/delete request is posted with
        // no fields.
        if (!TextUtils.isEmpty(userId)) {
            params.add(new NameValuePair("user_id", userId));
        }

        HTTPCaller.Instance().post(GeneralResultP.class, url, params, callback);
    }

    @Override
    public void deleteChat(String ids, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/chats/read_receipt");

        List<NameValuePair> params = new ArrayList<>();
        // The ids string is sent unchanged as the ids form field to the chats/read_receipt
        // endpoint.
        params.add(new NameValuePair("ids", ids));
        HTTPCaller.Instance().post(GeneralResultP.class, url, params, callback);
    }

}
