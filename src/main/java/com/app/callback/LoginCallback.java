package com.app.callback;

import com.alibaba.fastjson.JSONObject;

/**
 * Result of a login, third-party auth or app-scheme call: the uri or type it answers and its data
 * (null when there is none).
 */
public interface LoginCallback {

    /**
     * Check data for null. uri tells a shared callback which request answered.
     */
    void onCallback(String uri, JSONObject data);
}
