/*
 * Hosts one full-size WebView and reports its progress to a WebCallback host. initWebView stores
 * the host, the start address and the autoLoad flag, then calls init(). The setup hooks create the
 * WebView, attach the clients and register the load broadcast receiver, and they load the address
 * when autoLoad is set. Page start, error and finish events drive loadError and the STATUS_* codes
 * sent to the host. clearViews removes the receiver and destroys the WebView.
 */
package com.app.webwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.callback.NetworkView;
import com.app.controller.BaseController;
import com.app.controller.SettingsApi;
import com.app.model.BroadcastAction;
import com.app.model.form.WebForm;
import com.app.presenter.BasePresenter;
import com.app.widget.CoreWidget;

/**
 * 网页控件：一个铺满的WebView，网页中的app://、支付等地址交给路由处理
 */
public class WebWidget extends CoreWidget {

    /**
     * Codes passed to onWebViewStatus: START on each page start, FINISHED when the page ends
     * without a main-frame error, ERROR when the main frame fails.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;

    private WebView webView;
    private WebCallback callback;
    private NetworkView networkView;
    private String url;
    private boolean autoLoad;
    /**
     * A main-frame error sets this and the next page start clears it, so onPageFinished can tell
     * whether the page that just ended failed.
     */
    private boolean loadError;

    /**
     * 支付结果等通过本地广播让网页加载新地址(空地址为刷新)
     */
    private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing WebForm in "param", or one with an empty URL, reloads the current page
            // instead of navigating.
            Object form = intent.getSerializableExtra("param");
            String target = form instanceof WebForm ? ((WebForm) form).getUrl() : null;
            if (TextUtils.isEmpty(target)) {
                reloadPage();
            } else {
                loadPage(target);
            }
        }
    };

    public WebWidget(Context context) {
        super(context);
    }

    public WebWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param callback 宿主
     * @param url      要打开的地址，空时取宿主WebForm里的地址
     * @param autoLoad 是否立即加载
     */
    public void initWebView(WebCallback callback, String url, boolean autoLoad) {
        // These must be set before init(), since initListeners and initData read callback, url and
        // autoLoad.
        this.callback = callback;
        this.url = url;
        this.autoLoad = autoLoad;
        init();
    }

    @Override
    public void setWidgetView(NetworkView networkView) {
        this.networkView = networkView;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Without a router the WebView loads the link itself. Links accepted by
                // validateInput are consumed. Any other scheme that is not http or https goes to
                // openUrl. Plain http and https links stay in the WebView.
                SettingsApi router = BaseController.getMainApi().getSettingsApi();
                if (router == null) {
                    return false;
                }
                // 电话、支付、下载等由路由拦截
                if (router.validateInput(link)) {
                    return true;
                }
                if (!link.startsWith("http://") && !link.startsWith("https://")) {
                    router.openUrl(link);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                loadError = false;
                if (callback != null) {
                    callback.onWebViewStatus(STATUS_START);
                }
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                if (callback == null) {
                    return;
                }
                callback.onPageStateChanged(view, view.canGoBack(), view.canGoForward());
                if (loadError) {
                    callback.showErrorView(view, true);
                } else {
                    callback.onWebViewStatus(STATUS_FINISHED);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures count, so a broken sub-resource does not mark the page
                // as failed. The host gets showErrorView(view, false) here, and again with true if
                // onPageFinished follows.
                if (request.isForMainFrame()) {
                    loadError = true;
                    if (callback != null) {
                        callback.onWebViewStatus(STATUS_ERROR);
                        callback.showErrorView(view, false);
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebForm form = callback == null ? null : callback.getWebForm();
                // The page title is passed on only when the host has no WebForm or its form allows
                // title changes.
                if (callback != null && (form == null || form.isAllowSetTitle())) {
                    callback.onTitleChanged(title);
                }
            }
        });
        // The router is exposed to scripts only if it exists at setup; a router that appears later
        // is not added.
        SettingsApi router = BaseController.getMainApi().getSettingsApi();
        if (router != null) {
            // 网页通过JsCallback.getClientUrl(url)让客户端打开地址
            webView.addJavascriptInterface(router, "JsCallback");
        }
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loadReceiver,
                new IntentFilter(BroadcastAction.BROADCAST_ACTION_WEB_LOAD));
    }

    @Override
    protected void initData() {
        // A non-empty url given to initWebView takes precedence over the WebForm's URL.
        if (TextUtils.isEmpty(url) && callback != null && callback.getWebForm() != null) {
            url = callback.getWebForm().getUrl();
        }
        if (autoLoad) {
            loadPage(url);
        }
    }

    /**
     * Empty links are ignored and leave url unchanged; otherwise url keeps the last requested
     * address, which reloadPage falls back to.
     */
    private void loadPage(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        url = link;
        webView.loadUrl(link);
    }

    /**
     * 重新加载当前地址
     */
    public void reloadPage() {
        if (webView == null) {
            return;
        }
        // Before anything has loaded, for example when autoLoad was false, the WebView has no URL,
        // so the stored url is loaded instead of calling reload().
        if (TextUtils.isEmpty(webView.getUrl())) {
            loadPage(url);
        } else {
            webView.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, and only while the widget is visible and still has its
        // WebView; returning false leaves the key to the host.
        if (keyCode != KeyEvent.KEYCODE_BACK || webView == null || getVisibility() != View.VISIBLE) {
            return false;
        }
        // Page history is unwound first. Only when there is no history does backUri apply, opening
        // that address and closing the host.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // 从后台打开的网页，返回时回到backUri指定的页面
        WebForm form = callback == null ? null : callback.getWebForm();
        if (form != null && !TextUtils.isEmpty(form.backUri)) {
            BaseController.getMainApi().getSettingsApi().openUrl(form.backUri);
            callback.close();
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child fills the widget. r - l and b - t are the widget's own size, so bounds
        // 0,100,1080,1900 lay a child out at 0,0,1080,1800.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * CoreActivity.onDestroy hands its widgets clearViews.
     */
    @Override
    public void clearViews() {
        // The receiver is removed first because loadPage, which the receiver calls, does not check
        // for a null webView. Once webView is null, reloadPage, onKeyDown, onResume and onPause do
        // nothing.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadReceiver);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.clearViews();
    }
}
