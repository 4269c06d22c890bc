/*
 * Shared constants: a log tag, a page size, a storage threshold and string keys for user profile,
 * login, notification, setting and VIP fields.
 */
package com.app.util;

public class Const {
    /**
     * Unlike the other members this is not final, so it can be reassigned; its value matches the
     * "devlog" tag used in the BaseUtils and NUtil logs.
     */
    public static String ANSEN = "devlog";
    public static final int PER_PAGE = 20;
    public static final String USER_ID_PREFIX = "u_";
    public static final String USER_ID = "user_id";
    public static final String USER_TYPE = "user_type";
    public static final String AVATAR_URL = "avatar_url";
    public static final String AUTHED_MOBILE = "authed_mobile";
    public static final String VIDEO_AUTH = "video_auth";
    public static final String ANCHOR_AUTH = "anchor_auth";
    public static final String PERSONAL_TAGS = "personal_tags";
    public static final String MONOLOGUE = "monologue";
    public static final String NICKNAME = "nickname";
    public static final String AGE = "age";
    public static final String SEX = "sex";
    public static final String HEIGHT = "height";
    public static final String OCCUPATION = "occupation";
    public static final String MARRIAGE = "marriage";
    public static final String CITY = "city";
    public static final String LOGIN_USER_NAME = "login_user_name";
    public static final String LOGIN_PASSWORD = "login_password";
    public static final String LOGIN_ACCOUNT_TYPE = "login_account_type";
    public static final String NOTIFY_SOUND = "notifySound";//是否有声音
    public static final String NOTIFY_VIBRATOR = "notifyVibrator";//是否震动
    public static final String SETTING = "setting";//设置
    public static final String RECORD_REQUEST_PERMISSION = "record_Request_Permission";
    //Vip
    public static final String VIP = "vip";
    public static final String VIP_EXPIRE_AT = "vip_expire_at";
    public static final String DIAMONDS = "diamonds";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB); the L suffix makes the product a long.
     * FileUtil holds the same value privately.
     */
    public static final long MIN_STORAGE = 50 * 1024 * 1024L;

    public static final String MAX_ALBUM_NUM = "max_album_num";
}
