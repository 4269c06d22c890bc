package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.CoreConst;
import com.app.model.RuntimeData;

/**
 * Key/value settings of the app, kept in the SharedPreferences file {@link CoreConst#SETTING}.
 * The first getInstance(Context) call binds it to the application context; getInstance() falls
 * back to RuntimeData's context.
 */
public class SPManager {

    private static SPManager instance;

    private final SharedPreferences preferences;

    private SPManager(Context context) {
        // The application context, so the singleton does not keep an Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(CoreConst.SETTING, Context.MODE_PRIVATE);
    }

    public static synchronized SPManager getInstance(Context context) {
        // Only the first call's context is used; later calls ignore the one passed in.
        if (instance == null) {
            instance = new SPManager(context);
        }
        return instance;
    }

    public static synchronized SPManager getInstance() {
        if (instance == null) {
            // Throws instead of returning a manager without preferences when no context is known
            // yet.
            Context context = RuntimeData.getInstance().getContext();
            if (context == null) {
                throw new IllegalStateException("SPManager needs a Context first: call getInstance(Context)");
            }
            instance = new SPManager(context);
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background; the new value can be read from this instance
        // right away.
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key was never saved.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
