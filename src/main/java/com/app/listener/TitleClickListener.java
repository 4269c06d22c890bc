/*
 * Searches the tapped view's window hierarchy depth-first for the first WebView and scrolls it to
 * the top. If there is none, nothing happens.
 */
package com.app.listener;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Set on a screen's title: a tap scrolls the screen's web page back to the top.
 */
public class TitleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Starting at the root means the title does not need to sit next to the WebView.
        WebView webView = findWebView(v.getRootView());
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    private WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
