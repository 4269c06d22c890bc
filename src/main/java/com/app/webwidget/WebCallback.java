/*
 * Interface through which a WebWidget reaches its host: it reads the host's WebForm, reports page
 * status, title, history state and errors, and can close the host.
 */
package com.app.webwidget;

import android.webkit.WebView;

import com.app.controller.DataCallback;
import com.app.model.form.WebForm;

/**
 * WebWidget回调宿主(页面)的接口
 */
public interface WebCallback {

    /**
     * 关闭宿主页面
     */
    void close();

    /**
     * 宿主传入的网页参数，可为空
     */
    WebForm getWebForm();

    void onPageStateChanged(WebView webView, boolean canGoBack, boolean canGoForward);

    /**
     * 网页返回给宿主的结果
     */
    void onResult(DataCallback<String> dataCallback);

    void onTitleChanged(String title);

    /**
     * 加载状态：见WebWidget.STATUS_*
     */
    void onWebViewStatus(int status);

    /**
     * hasLoadFinished is false when a main-frame error arrives during loading and true when sent
     * from the page-finished step.
     */
    void showErrorView(WebView webView, boolean hasLoadFinished);
}
