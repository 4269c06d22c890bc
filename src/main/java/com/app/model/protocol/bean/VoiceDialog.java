/*
 * Holds one voice or video dialog between two users: ids, channel, token, pricing, display text
 * and the sender and receiver User objects. Most logic depends on the action string. The is*
 * checks compare it with fixed literals, and getUser picks the sender or the receiver from it.
 * mode is checked the same way against "list" and "full". isBelongToMe and getShowUser compare
 * participant ids with the current user held by the BaseRuntimeData and RuntimeData singletons, so
 * those singletons must already hold a user. swapUserInfo exchanges the two participant references
 * in place, which flips what the participant lookups return.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.BaseProtocol;

public class VoiceDialog extends BaseProtocol {
    /**
     * error_url : 验证失败 重定向
     * is_show_wait_time : 是否在等待页面显示等待时间
     */
    private String id;
    private String status;
    private String channel_no;
    private String token;
    private String action;
    private String mode;
    private String description;
    private int dialog_price_diamond_per_minute;
    private String receiver_num;
    private String backend_mode;
    private String client_url;
    private String title;
    private String body;
    private String error_url;
    private boolean is_show_wait_time;
    /**
     * Starts at -1 instead of 0, so a timeout that was never set can be told apart from an
     * explicit 0.
     */
    private int timeout = -1;
    private boolean is_vibrate = false;
    //对话提醒
    private boolean is_show_tip;

    /**
     * sender and receiver may be null. isBelongToMe checks each one for null, but getShowUser
     * reads sender directly.
     */
    private User sender;
    private User receiver;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChannel_no() {
        return channel_no;
    }

    public void setChannel_no(String channel_no) {
        this.channel_no = channel_no;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * TextUtils.equals accepts null, so a null action falls through to the receiver. "call"
     * returns the sender, and "accept" or any other value returns the receiver.
     */
    public User getUser() {
        if (TextUtils.equals(getAction(), "call")) {
            return getSender();
        }
        return receiver;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDialog_price_diamond_per_minute() {
        return dialog_price_diamond_per_minute;
    }

    public void setDialog_price_diamond_per_minute(int dialog_price_diamond_per_minute) {
        this.dialog_price_diamond_per_minute = dialog_price_diamond_per_minute;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    /**
     * The local variable shadows the field and holds the old sender while both references are
     * reassigned. Sender A with receiver B becomes sender B with receiver A. A second call
     * restores the original order.
     */
    public void swapUserInfo() {
        User sender = this.sender;
        this.sender = this.receiver;
        this.receiver = sender;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }




    public String getReceiver_num() {
        return receiver_num;
    }

    public void setReceiver_num(String receiver_num) {
        this.receiver_num = receiver_num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getClient_url() {
        return client_url;
    }

    public void setClient_url(String client_url) {
        this.client_url = client_url;
    }

    @Override
    public String getError_url() {
        return error_url;
    }

    @Override
    public void setError_url(String error_url) {
        this.error_url = error_url;
    }




    public String getBackend_mode() {
        return backend_mode;
    }

    public void setBackend_mode(String backend_mode) {
        this.backend_mode = backend_mode;
    }

    public boolean isIs_show_wait_time() {
        return is_show_wait_time;
    }

    public void setIs_show_wait_time(boolean is_show_wait_time) {
        this.is_show_wait_time = is_show_wait_time;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isIs_vibrate() {
        return is_vibrate;
    }

    public void setIs_vibrate(boolean is_vibrate) {
        this.is_vibrate = is_vibrate;
    }

    public boolean isIs_show_tip() {
        return is_show_tip;
    }

    public void setIs_show_tip(boolean is_show_tip) {
        this.is_show_tip = is_show_tip;
    }

    /**
     * Each action check matches one exact lowercase literal, so "Accept" or a null action returns
     * false. At most one of these checks can be true at a time.
     */
    public boolean isAccept() {
        return TextUtils.equals("accept", action);
    }

    public boolean isCall() {
        return TextUtils.equals("call", action);
    }

    public boolean isClose() {
        return TextUtils.equals("close", action);
    }

    public boolean isCancel() {
        return TextUtils.equals("cancel", action);
    }

    public boolean isTimeout() {
        return TextUtils.equals("timeout", action);
    }

    public boolean isReject() {
        return TextUtils.equals("reject", action);
    }

    /**
     * Any mode other than "list" or "full", null included, makes both isList and isFull false.
     */
    public boolean isList() {
        return TextUtils.equals(mode, "list");
    }

    public boolean isFull() {
        return TextUtils.equals(mode, "full");
    }

    /**
     * Returns true if either participant's id equals the current user's id from BaseRuntimeData. A
     * null participant is skipped. The current user must be non-null, because its getId is called
     * with no check.
     */
    public boolean isBelongToMe() {
        User me = BaseRuntimeData.getInstance().getUser();
        return (getSender() != null && TextUtils.equals(getSender().getId(), me.getId()))
                || (getReceiver() != null && TextUtils.equals(getReceiver().getId(), me.getId()));
    }

    /**
     * Returns the other participant, judged against the user id from RuntimeData. If sender's id
     * is "7" and the current id is "7", receiver is returned. Any mismatch, including an id that
     * matches neither side, returns sender. sender must be non-null.
     */
    public User getShowUser() {
        String userId = RuntimeData.getInstance().getUserId();
        if (TextUtils.equals(sender.getId(), userId)) {
            return receiver;
        } else {
            return sender;
        }
    }

    /**
     * Prints most fields, but leaves out is_show_wait_time, timeout, is_vibrate and is_show_tip.
     * sender and receiver are added by string concatenation, so a null participant prints as
     * "null".
     */
    @Override
    public String toString() {
        return "VoiceDialog{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", channel_no='" + channel_no + '\'' +
                ", token='" + token + '\'' +
                ", action='" + action + '\'' +
                ", mode='" + mode + '\'' +
                ", description='" + description + '\'' +
                ", dialog_price_diamond_per_minute=" + dialog_price_diamond_per_minute +
                ", receiver=" + receiver +
                ", sender=" + sender +
                ", receiver_num='" + receiver_num + '\'' +
                ", backend_mode='" + backend_mode + '\'' +
                ", client_url='" + client_url + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", error_url='" + error_url + '\'' +
                '}';
    }
}
