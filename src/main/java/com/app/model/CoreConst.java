/*
 * Collects shared string keys and values: notification flags, setting and login keys, and the
 * preference keys that UrlManager uses for the server address.
 */
package com.app.model;

public class CoreConst {
    public static final String ARRIVED = "arrived";

    public static final String NOTIFY_SOUND = "notifySound";
    public static final String NOTIFY_VIBRATOR = "notifyVibrator";

    public static final String SJ = "marlow";
    public static final String SZ = "tobin";
    public static final String ANSEN = "kestrel";

    public static final String SHOWED = "showed";
    public static final String CLICKED = "clicked";
    /**
     * Same value as BroadcastAction.BROADCAST_ACTION_NOTIFICATION.
     */
    public static final String BROADCAST_ACTION_NOTIFICATION = "action.notification";

    public static final String SETTING = "setting";
    //APP需要保存的用户信息key
    public static final String LOGIN = "login";
    public static final String USER_ID = "user_id";
    public static final String LOCALE_LANGUAGE = "locale_language";

    public static final String CURRENT_URL_UPDATE_TIME = "current_url_update_time"; //接口地址的更新时间
    /**
     * UrlManager reads this SPManager key at startup and rewrites it each time it switches
     * address.
     */
    public static final String CURRENT_URL = "current_url"; //接口地址
}
