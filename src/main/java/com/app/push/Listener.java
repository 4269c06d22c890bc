package com.app.push;

/**
 * 消息推送监听器
 *
 * */
public interface Listener<T> {
}
