package com.app.model.protocol.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * An in-app address such as "app://users/logout?x=1": module is "users", moduleDetail "logout".
 * An empty or unreadable address has no module; a module without a detail has an empty one.
 */
public class ClientUrl {
    private Uri uri;
    private String module;
    private String moduleDetail = "";

    public ClientUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        uri = Uri.parse(url);
        module = uri.getHost();
        List<String> segments = uri.getPathSegments();
        if (segments != null && !segments.isEmpty()) {
            moduleDetail = TextUtils.join("/", segments);
        }
    }

    public String getModule() {
        return module;
    }

    public String getModuleDetail() {
        return moduleDetail;
    }

    /**
     * The decoded value of one query parameter, or null when the address does not carry it.
     */
    public String getQuery(String key) {
        // getQueryParameter throws on an opaque address such as "mailto:x", so null is returned
        // instead.
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }
}
