/*
 * Holds one MCHAT row as plain fields with getters and setters, filled by MChatDao.readEntity
 * column by column. The is methods sort a row into message kinds by exact string matches on
 * contentType.
 */
package com.app.model.dao.bean;

/**
 * Row of the legacy message table MCHAT (older installs), read once to copy it into ChatMsgDM.
 * The kind of message is told by contentType, which uses the same values as ChatMsgDM.content_type.
 */
public class MChat {
    /**
     * The fields follow the column order of MChatDao.Properties, from chatId at ordinal 0 to
     * redirectUrl at 16.
     */
    private String chatId;
    private long seq;
    private String action;
    private String content;
    private String contentType;
    private long createdAt;
    private int status;
    private String userId;
    private String senderId;
    private String bigUrl;
    private String previewUrl;
    private String size;
    private String filePath;
    private long duration;
    private String name;
    private int number;
    private String redirectUrl;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }


    /**
     * Both the normal and the tip text value count as text. The literal comes first in equals, so
     * a null contentType gives false instead of throwing.
     */
    public boolean isText() {
        return "text/normal".equals(contentType) || "text/tip".equals(contentType);
    }

    /**
     * Each kind test compares the whole string, so a value differing only in case or suffix, such
     * as "image/other", matches none of them.
     */
    public boolean isImage() {
        return "image/normal".equals(contentType);
    }

    public boolean isAudio() {
        return "audio/normal".equals(contentType);
    }

    /**
     * Both gift forms, full and list, count as a gift.
     */
    public boolean isGift() {
        return "gift/full".equals(contentType) || "gift/list".equals(contentType);
    }

    public boolean isNotify() {
        return "notify/normal".equals(contentType);
    }

    /**
     * Tips of both the plain and the video dialog count here. Banners are tested separately by
     * isDialogBanner.
     */
    public boolean isDialogTip() {
        return "dialog/tip".equals(contentType) || "dialog_video/tip".equals(contentType);
    }

    /**
     * No contentType matches more than one of the seven kind tests, because each tests distinct
     * literals. A null or unknown value makes all seven return false.
     */
    public boolean isDialogBanner() {
        return "dialog/banner".equals(contentType);
    }
}
