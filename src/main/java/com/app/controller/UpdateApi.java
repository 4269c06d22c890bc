/*
 * Callback contract to check the auth version and app updates, plus a synchronous call that stores
 * an app URL and description.
 */
package com.app.controller;

import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.AuthVersion;

public interface UpdateApi {
    void checkAuthVersion(final DataCallback<AuthVersion> callback);
    void checkUpdate(final DataCallback<UpdateP> callback);
    void saveVersion(String app_url,String description);
}
