package com.app.model;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.app.controller.ActionRouter;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.bean.Location;
import com.app.util.MLog;
import com.app.util.SPManager;
import com.app.util.Util;
import com.app.widget.NetCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide runtime state: AppConfig, server URLs (UrlManager), session (sid, push cid, user
 * id), network state, location and the web container's router. The app may install its own
 * instance (a subclass) with setInstance before init.
 */
public class RuntimeData extends BaseRuntimeData {

    private static final String KEY_SID = "sid";
    private static final String KEY_CID = "cid";
    private static final String KEY_PUSH_FROM = "push_from";
    private static final String KEY_ACT = "act";
    private static final String KEY_THEME_VERSION = "theme_version";

    /**
     * volatile, so the unlocked check in getInstance sees a fully built object.
     */
    private static volatile RuntimeData instance;

    /**
     * True once the start-up work ran (initLazy); cleared to make the start page run it again.
     */
    public boolean isInit = false;
    /**
     * Whether a network connection is up (refreshed by checkNetUsable).
     */
    public volatile boolean isNetUsable = true;
    /**
     * Server base URLs; HttpResponseHandler switches to the next one when a server fails.
     */
    public UrlManager urlManager;

    private AppConfig appConfig;
    private String sid;
    private String cid;
    private String pushFrom;
    private String userId;
    private boolean act = false;
    private String themeVersion = "0";
    private Location location;
    private ActionRouter weexAdapter;
    private final Map<String, NetCallback> netCallbacks = new LinkedHashMap<>();

    /**
     * Double-checked: once set, calls skip the lock.
     */
    public static RuntimeData getInstance() {
        if (instance == null) {
            synchronized (RuntimeData.class) {
                if (instance == null) {
                    instance = new RuntimeData();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the current instance. Callers that already hold the old one keep it, along with its
     * state.
     */
    public static void setInstance(RuntimeData data) {
        synchronized (RuntimeData.class) {
            instance = data;
        }
    }

    public RuntimeData() {
    }

    /**
     * Keeps the context and config, opens the settings store and reads the saved session. The
     * server list is built at the first request (see getURL), so a current_url saved before then wins.
     */
    public void init(Context ctx, AppConfig config) {
        // The application context, so a passed activity is not held for the life of the process.
        // ctx must not be null.
        context = ctx.getApplicationContext();
        appConfig = config;
        // The store is opened before the reads below. Setters save only once context is set.
        SPManager sp = SPManager.getInstance(context);
        sid = sp.getString(KEY_SID);
        cid = sp.getString(KEY_CID);
        pushFrom = sp.getString(KEY_PUSH_FROM);
        userId = sp.getString(CoreConst.USER_ID);
        act = sp.getBoolean(KEY_ACT, false);
        String savedTheme = sp.getString(KEY_THEME_VERSION);
        // A missing theme version becomes "0", the same rule setThemeVersion applies.
        themeVersion = TextUtils.isEmpty(savedTheme) ? "0" : savedTheme;
        loadSession();
        isNetUsable = Util.isNetworkAvailable(context);
        // Lifecycle tracking needs the Application; any other context skips it.
        if (context instanceof Application) {
            ActivityManager.getInstance().register((Application) context);
        }
        MLog.i("RuntimeData", "init sid:" + sid);
    }

    /**
     * Start-up work that runs once the first screen is up (or the service starts): refreshes the
     * network state and marks the runtime as initialised.
     */
    public void initLazy() {
        // Before init nothing happens and isInit stays false.
        if (context == null) {
            return;
        }
        checkNetUsable();
        isInit = true;
    }

    /**
     * Forgets per-run state when the app exits.
     */
    public void exit() {
        isInit = false;
        // Pending net callbacks are dropped and will not run.
        setCurrentActivity(null);
        synchronized (netCallbacks) {
            netCallbacks.clear();
        }
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Full URL for an API path: "/api/x" is joined to the current server, a full URL is kept, and
     * a host-like string gets "http://" (useHttp) or "https://".
     */
    public String getURL(String path, boolean useHttp) {
        // The URL manager is built at the first request. Before init the path is returned
        // unchanged.
        if (urlManager == null) {
            if (context == null) {
                return path;
            }
            // With no config, a null url list is passed.
            urlManager = new UrlManager(appConfig == null ? null : appConfig.urls, context);
        }
        return urlManager.getURL(path, useHttp);
    }

    public String getURL(String path) {
        return getURL(path, false);
    }

    /**
     * Base URL of the server in use.
     */
    public String getCurrentServerUrl() {
        // Null until the first getURL builds the manager.
        return urlManager == null ? null : urlManager.currentUrl;
    }

    /**
     * The fields every request carries (sid, api version, ...) as a query string.
     */
    public String getCommonFieldString() {
        return HTTPCaller.Instance().getCommonFieldString();
    }

    public String getSid() {
        return sid;
    }

    /**
     * Session id sent with every request; saved for the next start.
     */
    public void setSid(String sid) {
        this.sid = sid;
        // Saved only after init; before that the value lasts only for this run.
        if (context != null) {
            SPManager.getInstance().putString(KEY_SID, sid);
        }
    }

    /**
     * Push client id.
     */
    public String getCid() {
        return cid;
    }

    /**
     * Saves the push client id and the push service it came from (e.g. "getui").
     */
    public void setCid(String cid, String pushFrom) {
        this.cid = cid;
        this.pushFrom = pushFrom;
        if (context != null) {
            SPManager.getInstance().putString(KEY_CID, cid);
            SPManager.getInstance().putString(KEY_PUSH_FROM, pushFrom);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        if (context != null) {
            SPManager.getInstance().putString(CoreConst.USER_ID, userId);
        }
    }

    /**
     * True once this device was activated with the server (/api/devices/active).
     */
    public boolean isAct() {
        return act;
    }

    public void setAct(boolean act) {
        this.act = act;
        if (context != null) {
            SPManager.getInstance().putBoolean(KEY_ACT, act);
        }
    }

    /**
     * Version of the installed web theme bundle ("0" = none).
     */
    public String getThemeVersion() {
        return themeVersion;
    }

    public void setThemeVersion(String themeVersion) {
        // Null or empty becomes "0", so the version is never empty.
        this.themeVersion = TextUtils.isEmpty(themeVersion) ? "0" : themeVersion;
        if (context != null) {
            SPManager.getInstance().putString(KEY_THEME_VERSION, this.themeVersion);
        }
    }

    /**
     * Same as isBack().
     */
    public boolean getBack() {
        return isBack();
    }

    public Location getLocation() {
        return location;
    }

    public void updateLocation(Location location) {
        this.location = location;
    }

    /**
     * Router of the web container (set by the app with setWeexAdapter), or null.
     */
    public ActionRouter getWeexAdapter() {
        return weexAdapter;
    }

    public void setWeexAdapter(ActionRouter weexAdapter) {
        this.weexAdapter = weexAdapter;
    }

    /**
     * callback.netCallback() runs once, when the network is found usable again; a second
     * registration under the same key replaces the first.
     */
    public void registerNetCallback(String key, NetCallback callback) {
        synchronized (netCallbacks) {
            // LinkedHashMap keeps first-registration order. Replacing a key keeps its old
            // position, so callbacks run in the order their keys were first added.
            netCallbacks.put(key, callback);
        }
    }

    /**
     * Re-reads the network state (on connectivity broadcasts) and, when it is up, runs and drops
     * the registered net callbacks.
     */
    public void checkNetUsable() {
        isNetUsable = Util.isNetworkAvailable(context);
        MLog.i("RuntimeData", "checkNetUsable:" + isNetUsable);
        // While offline, callbacks stay registered for a later check.
        if (!isNetUsable) {
            return;
        }
        List<NetCallback> ready;
        synchronized (netCallbacks) {
            // Copied and cleared under the lock. A callback that registers again goes into the
            // emptied map for next time, instead of changing the map being looped over.
            ready = new ArrayList<>(netCallbacks.values());
            netCallbacks.clear();
        }
        // Each callback runs once, on the thread that called checkNetUsable.
        for (NetCallback callback : ready) {
            callback.netCallback();
        }
    }
}
