/*
 * Handles version-related requests through a lazily created singleton. checkUpdate posts to the
 * upgrade endpoint with no parameters, and saveVersion hands a key/value pair to HTTPCaller's
 * common fields. checkAuthVersion wraps the caller's callback so that a successful reply updates
 * the auth-version flag in BaseRuntimeData before it is passed on.
 */
package com.app.controller.impl;

import com.app.controller.DataCallback;
import com.app.controller.UpdateApi;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.AuthVersion;

public class VersionControllerImpl implements UpdateApi {

    public static VersionControllerImpl instance;

    public static VersionControllerImpl getInstance() {
        if (instance == null) {
            instance = new VersionControllerImpl();
        }
        return instance;
    }

    private VersionControllerImpl() {

    }

    @Override
    public void checkUpdate(DataCallback<UpdateP> callback) {
        final String url = RuntimeData.getInstance().getURL("/api/soft_versions/upgrade");
        HTTPCaller.Instance().post(UpdateP.class, url, null, callback);
    }

    @Override
    public void saveVersion(String key, String value) {
        // Delegates to HTTPCaller.updateCommonField; nothing is checked or returned here.
        HTTPCaller.Instance().updateCommonField(key, value);
    }

    @Override
    public void checkAuthVersion(final DataCallback<AuthVersion> callback) {
        final String url = RuntimeData.getInstance().getURL("/api/users/auth_version");
        // The wrapper runs before the caller's callback, so the flag in BaseRuntimeData is already
        // updated when the caller sees the reply.
        DataCallback mCallback = new DataCallback<AuthVersion>() {
            @Override
            public void dataCallback(AuthVersion obj) {
                onAuthVersion(obj);
            }

            public void onAuthVersion(final AuthVersion authVersion) {
                // The flag changes only on a non-null reply whose error equals ERROR_NONE; any
                // other reply leaves the previous value.
                if (null != authVersion && authVersion.ERROR_NONE == authVersion.getError()) {
                    BaseRuntimeData.getInstance().setAuthVersion(authVersion.isIs_auth_version());
                }
                // The caller is notified in every case, even with a null reply, as long as it
                // supplied a callback.
                if (null != callback) {
                    callback.dataCallback(authVersion);
                }
            }
        };
        HTTPCaller.Instance().get(AuthVersion.class, url, mCallback);
    }
}
