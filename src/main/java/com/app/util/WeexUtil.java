package com.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.app.model.RuntimeData;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Helpers for the downloaded web (weex) bundle.
 */
public class WeexUtil {

    /**
     * Subfolder of the app's private files dir; getWeexJsPath creates it on first use.
     */
    private static final String WEEX_DIR = "weex";

    /**
     * Host name with a dot (or localhost / an IPv4 or IPv6 literal) and an optional port.
     */
    private static final Pattern HOST_PATTERN = Pattern.compile(
            "^([A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+|localhost|\\[[0-9A-Fa-f:.]+\\])(:\\d{1,5})?$");

    /**
     * Directory the web bundle is unzipped into (inside the app's private files dir).
     */
    public static String getWeexJsPath() {
        Context context = RuntimeData.getInstance().getContext();
        File dir = new File(context.getFilesDir(), WEEX_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * True when the part after "scheme://" starts with a host name, e.g. "browser://www.a.com/x";
     * false for a settings key such as "browser://users/about".
     */
    public static boolean hasDomainName(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int end = rest.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String host = rest.substring(0, end);
        return HOST_PATTERN.matcher(host).matches();
    }
}
