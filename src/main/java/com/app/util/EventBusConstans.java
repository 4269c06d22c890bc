/*
 * Integer codes for event bus messages, such as login, logout, unread count, chat list and voice
 * setting updates. The values are not contiguous but are all distinct, so a receiver can tell them
 * apart.
 */
package com.app.util;

public class EventBusConstans {
    public static final int LOGOUT_SUCCESS = 3;
    public static final int LOGIN_SUCCESS = 4;

    public static final int APP_RECEPTION = 7;
    public static final int APP_BACK = 9;

    public static final int UPDATE_UN_READ_COUNT = 10;
    public static final int UPDATE_CHAT_LIST = 24;
    public static final int GOTO_CHAT_DETAIL = 26;

    //语音配置
    public static final int UPDATE_VOCIE_SETTING = 25;


}
