/*
 * Envelope for one incoming message, where the model string chooses which payload field holds the
 * data. getMessages returns that field: chats for "chat", dialogs for "dialog" and "flash",
 * notify, ask_gift or system_guide for their own names, and null for a null or unknown model.
 * Callers check the isX methods before casting, since the return type is Object. error_code and
 * report_url are carried alongside the payload.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.app.model.dao.bean.ChatMsgDM;

import java.util.List;

public class MessageP {
    private String model;
    private long now_at;
    private int error_code;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    private String report_url;
    private SystemGuide system_guide;
    private List<ChatMsgDM> chats;
    private List<VoiceDialog> dialogs;
    private AskGift ask_gift;
    private Notify notify;

    /**
     * Sets error_code to 0, the same value an int field has by default.
     */
    public MessageP(){
        error_code = 0;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public long getNow_at() {
        return now_at;
    }

    public void setNow_at(long now_at) {
        this.now_at = now_at;
    }

    public SystemGuide getSystem_guide() {
        return system_guide;
    }

    public void setSystem_guide(SystemGuide system_guide) {
        this.system_guide = system_guide;
    }

    public List<ChatMsgDM> getChats() {
        return chats;
    }

    public void setChats(List<ChatMsgDM> chats) {
        this.chats = chats;
    }

    public AskGift getAsk_gift() {
        return ask_gift;
    }

    public void setAsk_gift(AskGift ask_gift) {
        this.ask_gift = ask_gift;
    }

    public List<VoiceDialog> getDialogs() {
        return dialogs;
    }

    public void setDialogs(List<VoiceDialog> dialogs) {
        this.dialogs = dialogs;
    }

    public Notify getNotify() {
        return notify;
    }

    public void setNotify(Notify notify) {
        this.notify = notify;
    }

    public boolean isChat() {
        return TextUtils.equals("chat", model);
    }

    public boolean isDialog() {
        return TextUtils.equals("dialog", model);
    }

    public boolean isFlash() {
        return TextUtils.equals("flash", model);
    }

    public boolean isAskGift() {
        return TextUtils.equals("ask_gift", model);
    }

    public boolean isSystemGuide() {
        return TextUtils.equals("system_guide", model);
    }

    public boolean isNotify() {
        return TextUtils.equals("notify", model);
    }

    /**
     * Returns the first dialog, or null when the list is null or empty; later entries are ignored.
     */
    public VoiceDialog getDialog() {
        if (dialogs != null && dialogs.size() > 0)
            return dialogs.get(0);
        return null;
    }

    /**
     * Model values are compared exactly and at most one check can match, so the order of these
     * tests does not change the result.
     */
    public Object getMessages() {
        if (isChat())
            return chats;
        if (isDialog())
            return dialogs;
        if (isNotify())
            return notify;
        // A flash message uses the same dialogs list as a dialog message.
        if (isFlash())
            return dialogs;
        if (isAskGift())
            return ask_gift;
        if (isSystemGuide())
            return system_guide;
        return null;
    }
}
