package com.app.model.protocol;

import com.app.model.protocol.bean.User;

import java.util.List;

/**
 * Page of users; rank is the own rank on rank lists. userId, key, followType and selectIndex are
 * not sent by the server: they are the list asked for (whose followers, search keyword, follow
 * direction) and the row picked on screen.
 */
public class UserListP extends BaseListProtocol {
    private List<User> users;
    /**
     * Held as text and only set on rank lists.
     */
    private String rank;
    /**
     * The query fields are kept with the page so the next page request repeats the same query.
     */
    private String userId;
    private String key;
    /**
     * followType and selectIndex default to 0, so row 0 reads as picked until setSelectIndex runs.
     */
    private int followType;
    private int selectIndex;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
