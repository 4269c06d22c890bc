/*
 * Carries what a third-party login hands over: the provider name, its access token, the user's
 * openid and the app id, all as strings.
 */
package com.app.model.protocol.bean;

/**
 * Credentials of a WeChat or QQ login; third_type_name names the provider.
 */
public class ThirdLogin {
    private String third_type_name;
    /**
     * access_token and openid are stored as given, with no checks, and the getters return them
     * unchanged.
     */
    private String access_token;
    private String openid;
    private String appid;

    public String getThird_type_name() {
        return third_type_name;
    }

    public void setThird_type_name(String third_type_name) {
        this.third_type_name = third_type_name;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
