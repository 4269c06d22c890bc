/*
 * Listener whose single method takes no arguments and returns nothing.
 */
package com.app.widget;

/**
 * 网络恢复可用时的回调（RuntimeData.registerNetCallback登记）
 */
public interface NetCallback {
    void netCallback();
}
