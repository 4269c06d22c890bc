package com.app.model;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.app.util.SPManager;

import java.lang.ref.WeakReference;

/**
 * User / session half of the runtime state: application context, foreground activity, login
 * state, the logged-in User and the server's review ("auth version") flag. RuntimeData extends
 * it, and getInstance() returns the one RuntimeData singleton, so both names share one state.
 */
public class BaseRuntimeData {

    private static final String KEY_USER = "user_info";
    private static final String KEY_AUTH_VERSION = "auth_version";

    protected Context context;
    /**
     * Weak, so the runtime never keeps a closed activity alive.
     */
    private WeakReference<AppCompatActivity> currentActivity;
    /**
     * volatile, so a read from any thread sees the latest setBack.
     */
    private volatile boolean back = false;
    private boolean loginStatus = false;
    private boolean authVersion = false;
    private User user;
    private boolean userLoaded = false;

    /**
     * Returns RuntimeData's singleton, including a subclass installed with setInstance.
     */
    public static BaseRuntimeData getInstance() {
        return RuntimeData.getInstance();
    }

    /**
     * Application context (null until RuntimeData.init).
     */
    public Context getContext() {
        return context;
    }

    /**
     * Last activity that came to the front, or null once it is destroyed.
     */
    public AppCompatActivity getCurrentActivity() {
        AppCompatActivity activity = currentActivity == null ? null : currentActivity.get();
        // isDestroyed exists from API 17. Below that, a destroyed activity that is not yet
        // collected can still be returned.
        if (activity != null && Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public void setCurrentActivity(AppCompatActivity activity) {
        currentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    /**
     * True while the app is in the background.
     */
    public boolean isBack() {
        return back;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    /**
     * Saved, so a restart keeps the login.
     */
    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
        // Before init only the field changes; nothing is saved.
        if (context != null) {
            SPManager.getInstance().putBoolean(CoreConst.LOGIN, loginStatus);
        }
    }

    /**
     * Server review mode: paid features are hidden while it is on.
     */
    public boolean isAuthVersion() {
        return authVersion;
    }

    public void setAuthVersion(boolean authVersion) {
        this.authVersion = authVersion;
        if (context != null) {
            SPManager.getInstance().putBoolean(KEY_AUTH_VERSION, authVersion);
        }
    }

    /**
     * The logged-in user (loaded from the saved copy on first use), or null.
     */
    public synchronized User getUser() {
        // If context was still null, initUserInfo leaves userLoaded false, so a later call after
        // init loads again.
        if (!userLoaded) {
            initUserInfo();
        }
        return user;
    }

    /**
     * Keeps the user and saves a copy for the next start; null forgets it.
     */
    public synchronized void setUser(User user) {
        this.user = user;
        // Marks the user as loaded, so a later getUser does not overwrite it with the saved copy.
        userLoaded = true;
        saveUser();
    }

    /**
     * (Re)loads the saved user.
     */
    public synchronized void initUserInfo() {
        // Before init nothing is read and userLoaded stays false.
        if (context == null) {
            return;
        }
        userLoaded = true;
        String json = SPManager.getInstance().getString(KEY_USER);
        if (TextUtils.isEmpty(json)) {
            user = null;
            return;
        }
        try {
            user = JSON.parseObject(json, User.class);
        } catch (Exception e) {
            MLog.e("RuntimeData", "initUserInfo: " + e);
            user = null;
        }
    }

    public synchronized void setNickname(String nickname) {
        // Loads the saved copy if needed. With no user, nothing changes.
        User current = getUser();
        if (current != null) {
            current.setNickname(nickname);
            saveUser();
        }
    }

    public synchronized void setMonologue(String monologue) {
        User current = getUser();
        if (current != null) {
            current.setMonologue(monologue);
            saveUser();
        }
    }

    public synchronized void setPersonalTags(String personalTags) {
        User current = getUser();
        if (current != null) {
            current.setPersonal_tags(personalTags);
            saveUser();
        }
    }

    /**
     * Every caller holds the lock. A null user writes null under the user key.
     */
    private void saveUser() {
        if (context == null) {
            return;
        }
        try {
            SPManager.getInstance().putString(KEY_USER, user == null ? null : JSON.toJSONString(user));
        } catch (Exception e) {
            MLog.e("RuntimeData", "saveUser: " + e);
        }
    }

    /**
     * Reads the saved login flag and review flag (RuntimeData.init calls it).
     */
    protected void loadSession() {
        loginStatus = SPManager.getInstance().getBoolean(CoreConst.LOGIN, false);
        authVersion = SPManager.getInstance().getBoolean(KEY_AUTH_VERSION, false);
        // The next getUser reloads the user from the store.
        userLoaded = false;
    }
}
