package com.app.model.dao.bean;

/**
 * Row of the legacy user table MUSER (older installs), read once to copy it into ChatUserDM.
 */
public class MUser {
    private String id;
    private String nickname;
    private String avatar_url;
    /**
     * Primitive: a NULL SEX column arrives as 0. The underscore in avatar_url is kept in its
     * accessors and property name.
     */
    private int sex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
