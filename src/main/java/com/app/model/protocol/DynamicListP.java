package com.app.model.protocol;

import com.app.model.protocol.bean.Dynamic;

import java.util.List;

/**
 * Page of feeds. userId is the author asked for (empty for all); max_feed_id the newest feed id
 * of the first page, which later pages are counted from.
 */
public class DynamicListP extends BaseListProtocol {
    private List<Dynamic> feeds;
    /**
     * Kept from the first page and reused for later ones, so feeds posted in between do not shift
     * the pages.
     */
    private String max_feed_id;
    /**
     * An empty string stands for all authors.
     */
    private String userId;

    public List<Dynamic> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<Dynamic> feeds) {
        this.feeds = feeds;
    }

    public String getMax_feed_id() {
        return max_feed_id;
    }

    public void setMax_feed_id(String max_feed_id) {
        this.max_feed_id = max_feed_id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
