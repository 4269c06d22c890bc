package com.app.model;

import com.alibaba.fastjson.JSONObject;

/**
 * JSON payload handed to a LoginCallback (sid, user_id, ...).
 */
public class WeexCallbackDataB extends JSONObject {
}
