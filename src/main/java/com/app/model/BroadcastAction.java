/*
 * Defines the action strings set on broadcast intents, such as the pay cancel and web load actions
 * that PayManager sends.
 */
package com.app.model;

/**
 * 广播事件的静态字符
 **/
public class BroadcastAction {
    /**
     * Same value as CoreConst.BROADCAST_ACTION_NOTIFICATION.
     */
    public static final String BROADCAST_ACTION_NOTIFICATION = "action.notification"; //推送
    public static final String BROADCAST_ACTION_PAY_CANCEL = "action.pay.cancel";  //取消支付
    public static final String BROADCAST_ACTION_WEB_LOAD = "action.com.google.web.load";  //H5 页面更新
    public static final String BROADCAST_ACTION_WEEX_JS_REFRESH = "action.weex.js.refresh"; // 刷新js
    public static final String BROADCAST_ACTION_WEEX_GLOBAL_EVENT = "action.weex.global.event"; // weex全局事件

}
