/*
 * Carries one audio message: where the recording lives (two addresses), how long it is and
 * optional text, set through the three-argument constructor or through the setters.
 */
package com.app.model.protocol.bean;

/**
 * Audio message payload; duration is in seconds.
 */
public class Audio {
    private String audio_url;
    private long duration;
    private String content;
    private String fileOssUrl;

    /**
     * Leaves every field unset: both addresses and content null, duration 0.
     */
    public Audio() {
    }

    /**
     * Argument order is duration first, then the two addresses; content stays null.
     */
    public Audio(long duration, String audio_url, String fileOssUrl) {
        this.duration = duration;
        this.audio_url = audio_url;
        this.fileOssUrl = fileOssUrl;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileOssUrl() {
        return fileOssUrl;
    }

    public void setFileOssUrl(String fileOssUrl) {
        this.fileOssUrl = fileOssUrl;
    }
}
