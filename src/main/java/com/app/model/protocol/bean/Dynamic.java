/*
 * Holds one feed as shown in lists: its id and author, the text, picture addresses or a video with
 * its cover image, the city it was posted from, two state codes, its like and play counts and a
 * like flag. It extends Form, so it also carries whatever Form defines. Every field is stored as
 * given; nothing here keeps pictures and video apart or ties the counts to the like flag.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * One feed: text, pictures or a video, and its author. created_at is in seconds; feed_auth is the
 * review state, feed_auth_text its label.
 */
public class Dynamic extends Form {
    private String id;
    private User user;
    private String content;
    /**
     * An array, not a list; null when no pictures were given, and the getter returns the same
     * array, so changing its items changes this feed.
     */
    private String[] image_urls;
    private String video_url;
    private String video_image_url;
    private String city_name;
    private long created_at;
    /**
     * status and feed_auth are separate numeric codes; feed_auth_text labels only feed_auth.
     */
    private int status;
    private int feed_auth;
    private String feed_auth_text;
    /**
     * Counts are strings, matching the like_num of Like and the play_num of Play, so they are
     * shown as received and cannot be added to without parsing.
     */
    private String like_num;
    private String play_num;
    private boolean like;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getImage_urls() {
        return image_urls;
    }

    public void setImage_urls(String[] image_urls) {
        this.image_urls = image_urls;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_image_url() {
        return video_image_url;
    }

    public void setVideo_image_url(String video_image_url) {
        this.video_image_url = video_image_url;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFeed_auth() {
        return feed_auth;
    }

    public void setFeed_auth(int feed_auth) {
        this.feed_auth = feed_auth;
    }

    public String getFeed_auth_text() {
        return feed_auth_text;
    }

    public void setFeed_auth_text(String feed_auth_text) {
        this.feed_auth_text = feed_auth_text;
    }

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getPlay_num() {
        return play_num;
    }

    public void setPlay_num(String play_num) {
        this.play_num = play_num;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
