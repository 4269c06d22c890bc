/*
 * Keeps the server base address used to turn relative API paths into full URLs. The constructor
 * decodes a Base64 list of candidate addresses and restores the last address from SPManager,
 * falling back to Util.getUrl or to the first candidate. getNextUrl rotates to the next candidate
 * after a failure and saves it. getURL prefixes paths with currentUrl.
 */
package com.app.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.app.util.MLog;
import com.app.util.SPManager;
import com.app.util.Util;

import java.util.Arrays;

public class UrlManager {

    private String[] urls = null;
    public String currentUrl = null;

    public UrlManager(String[] urls, Context context) {
        //init enc url
        if (urls != null && urls.length > 0) {
            this.urls = Arrays.copyOf(urls, urls.length);
        }
        //base64加强拉取的接口地址

        if (this.urls != null && this.urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
                // Decoding overwrites the copy, not the caller's array.
                this.urls[i] = new String(Base64.decode(this.urls[i], Base64.DEFAULT));
            }
        }

        currentUrl = SPManager.getInstance().getString(CoreConst.CURRENT_URL);

        if (TextUtils.isEmpty(currentUrl)) {
            String dbUrl = Util.getUrl(context);
            if (Util.isURL(dbUrl)) {
                currentUrl = dbUrl;
            } else {
                getNextUrl("");
            }
        }
        MLog.i("kestrel", "initServerUrl currentServerUrl:" + currentUrl);
    }

    public synchronized void getNextUrl(String apiUrl) {
        if (urls == null || urls.length == 0) {
            return;
        }


        // 只有当前地址包含失败的接口地址时才切换
        if (!TextUtils.isEmpty(apiUrl) && currentUrl.indexOf(apiUrl) == -1) {
            // Returns without switching when an earlier failure has already moved currentUrl away
            // from the failed address.
            return;
        }

        if (!TextUtils.isEmpty(currentUrl)) {
            int i = 0;
            // Keeps the last matching index, or 0 if none matches. With [A, B, C], C wraps to A, B
            // moves to C, and an address not in the list moves to B.
            for (int c = 0; c < urls.length; c++) {
                if (urls[c].equals(currentUrl)) {
                    i = c;
                }
            }
            if (i < urls.length - 1) {
                i++;
            } else {
                i = 0;
            }
            currentUrl = urls[i];
            //记录
            SPManager.getInstance().putString(CoreConst.CURRENT_URL, currentUrl);
        } else {
            currentUrl = urls[0];
            //记录
            SPManager.getInstance().putString(CoreConst.CURRENT_URL, currentUrl);
        }
    }

    public String getURL(String url, boolean useHttp) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Uses contains rather than startsWith, so any string holding a scheme is returned
        // unchanged. Otherwise both 'api/x' and '/api/x' become currentUrl + '/api/x'.
        if (!url.contains("https://") && !url.contains("http://")) {
            if (Util.isUrl(url)) {
                if (useHttp) {
                    url = "http://" + url;
                } else {
                    url = "https://" + url;
                }
            } else if (url.startsWith("/")) {
                url = currentUrl + url;
            } else {
                url = currentUrl + "/" + url;
            }
        }
        return url;
    }

    public int urlCount() {
        if (urls == null) {
            return 0;
        }
        return urls.length;
    }

}
