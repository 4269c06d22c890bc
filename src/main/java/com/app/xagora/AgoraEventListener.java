package com.app.xagora;

/**
 * 声网引擎事件回调，由AgoraEventHandler在主线程调用
 */
public interface AgoraEventListener {

    /**
     * @param event 事件/状态码
     * @param uid   相关用户
     * @param data  附加说明
     */
    void onEvent(int event, int uid, String data);
}
