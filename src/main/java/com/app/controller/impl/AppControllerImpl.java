/*
 * Serves as the app-wide MainApi singleton. Most of its methods forward to the shared RuntimeData
 * instance, to the SettingsApi router held in its AppConfig, or to HTTPCaller. initConfig has to
 * run first: it installs the RuntimeData and registers a receiver that re-checks network usability
 * on each connectivity or Wi-Fi state broadcast, and most other methods read their context, config
 * or current activity from that RuntimeData. Page navigation goes through openPageFromActivity,
 * which picks a starting context, sets intent flags and attaches a Form under the "param" extra
 * that getIntentResult reads back. A lazily created in-memory HashMap backs putSetting,
 * loadCachedValue and removeSetting, and also records values such as the service start mode.
 */
package com.app.controller.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.app.activity.CoreActivity;
import com.app.controller.DataCallback;
import com.app.controller.MainApi;
import com.app.controller.SettingsApi;
import com.app.download.DownloadInfo;
import com.app.model.ActivityManager;
import com.app.model.AppConfig;
import com.app.model.LocationManager;
import com.app.model.RuntimeData;
import com.app.model.form.Form;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.Location;
import com.app.util.MLog;
import com.app.util.NUtil;
import com.app.util.SPManager;
import com.app.util.Util;
import com.app.widget.UpdateDialogManager;

import java.util.HashMap;

public class AppControllerImpl implements MainApi {

    public static AppControllerImpl instance;

    /**
     * Creates the instance on the first call, without locking, and returns that same object on
     * every later call.
     */
    public static AppControllerImpl getInstance() {
        if (instance == null) {
            instance = new AppControllerImpl();
        }
        return instance;
    }

    private AppControllerImpl() {
    }

    /**
     * Created on the first requestLocation call and reused for every later one.
     */
    private LocationManager locationManager = null;
    /**
     * Stays null until the first putSetting. loadCachedValue and removeSetting treat null as an
     * empty map. Its contents live only in memory for the life of this process.
     */
    private HashMap<String, Object> cache = null;
    private boolean debug = false;

    /**
     * 注册网络监听广播
     */
    public void registerNetworkReceiver(Context ctx, AppConfig appConfig) {
        // RuntimeData is initialised before the receiver is registered, because the receiver's
        // callback calls checkNetUsable on that same instance.
        RuntimeData.getInstance().init(ctx, appConfig);

        IntentFilter inf = new IntentFilter();
        inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        inf.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Both actions go to the one netReceiver field, so any connectivity or Wi-Fi state change
        // triggers the same re-check.
        ctx.registerReceiver(netReceiver, inf);
    }

    @Override
    public void initConfig(Context ctx, AppConfig appConfig, RuntimeData d) {
        // The supplied RuntimeData must be installed before registerNetworkReceiver runs, because
        // that method initialises whatever getInstance returns. Swapping these two calls would
        // initialise the previous instance instead.
        RuntimeData.setInstance(d);
        registerNetworkReceiver(ctx, appConfig);
    }

    @Override
    public void clearSession() {
        MLog.e("appExit");
        ActivityManager.getInstance().AppExit();
        RuntimeData.getInstance().exit();
        // Drops the in-memory checkUpdate_doing entry so that a later session does not find it
        // left over.
        removeSetting("checkUpdate_doing");
    }

    @Override
    public void openLoginPage(Activity activity) {
        MLog.i("norvale", "appRestart");
        // Clearing isInit marks the runtime as needing initialisation again before the start
        // activity named in AppConfig is opened.
        RuntimeData.getInstance().isInit = false;
        // A flag value above -1 makes openPageFromActivity replace its own flags with NEW_TASK |
        // CLEAR_TASK, which drops the whole back stack. The true argument finishes the given
        // activity.
        openPageFromActivity(activity, RuntimeData.getInstance().getAppConfig().startActivity, null, true, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.i("norvale", "收到网络监听广播");
            // The intent's contents are not inspected; every matching broadcast only triggers a
            // re-evaluation inside RuntimeData.
            RuntimeData.getInstance().checkNetUsable();
        }
    };

    @Override
    public void setDebugMode(final boolean enabled) {
        // Runs an update check through the SettingsApi router. When enabled is true, a progress
        // indicator is shown here and hidden again in the callback, so the two steps must stay
        // paired.
        if (enabled) {
            CoreActivity coreActivity = getCurrentCoreActivity();
            if (null != coreActivity) {
                coreActivity.showProgress("正在检查更新...");
            }
        }
        // enabled is also passed on as checkUpdateAsync's showLoading argument.
        getSettingsApi().checkUpdateAsync(enabled, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                onUpdateResult((UpdateP) obj);
            }

            public void onUpdateResult(final UpdateP updateP) {
                if (enabled) {
                    CoreActivity coreActivity = getCurrentCoreActivity();
                    if (null != coreActivity) {
                        coreActivity.hideProgress();
                    }
                }
                // A null result is ignored and no message is shown.
                if (null != updateP) {
                    if (updateP.isErrorNone()) {
                        // The toast replaces the update dialog only when enabled is true and
                        // file_url is empty. For example, enabled=false with an empty file_url
                        // still reaches showUpdateDialog.
                        if (TextUtils.isEmpty(updateP.file_url) && enabled) {
                            CoreActivity activity = (CoreActivity) RuntimeData.getInstance().getCurrentActivity();
                            if (activity != null) {
                                activity.showToast(updateP.getError_reason());
                            }
                        } else {
                            UpdateDialogManager.getInstance().showUpdateDialog(AppControllerImpl.this, updateP, null);
                        }
                    } else {
                        // A server-reported error is shown as a toast whether or not enabled is
                        // true.
                        CoreActivity activity = (CoreActivity) RuntimeData.getInstance().getCurrentActivity();
                        if (activity != null) {
                            activity.showToast(updateP.getError_reason());
                        }
                    }
                }
            }
        });

    }

    /**
     * 请求地址
     */
    @Override
    public void requestLocation(DataCallback<Location> callback) {
        if (locationManager == null) {
            locationManager = new LocationManager(RuntimeData.getInstance().getContext());
        }
        locationManager.start(callback);
    }

    @Override
    public void submitFeedback(DataCallback<GeneralResultP> callback) {
        getSettingsApi().submitFeedback(callback);
    }

    @Override
    public void fetchUrlList(final DataCallback<ProtocolUrlListP> callback) {
        getSettingsApi().loadUrlList(callback);
    }

    @Override
    public void clearCache() {
        // Switches Wi-Fi and mobile data on through Util; nothing in the cache map is touched
        // here.
        Context context = RuntimeData.getInstance().getContext();
        Util.setWIFIEnabled(context, true);
        Util.setMobileDataEnabled(context, true);
    }


    @Override
    public boolean isLoggedIn() {
        // Reports network availability through Util; no session or user state is consulted.
        return Util.isNetworkAvailable(RuntimeData.getInstance().getContext());
    }

    @Override
    public void showMessage(Context context, int iconResource, String clazzName) {
        // The persisted shortcut flag is written before the broadcast is sent, so the install
        // request goes out only once, whatever the launcher does with it.
        if (SPManager.getInstance().getBoolean("shortcut")) {
            return;
        }
        SPManager.getInstance().putBoolean("shortcut", true);
        // Uses the launcher INSTALL_SHORTCUT broadcast. The shortcut is titled with the app name,
        // uses iconResource as its icon and launches clazzName with ACTION_MAIN, and the duplicate
        // extra is set to false.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        String title = Util.getAppName(context);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra("duplicate", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, clazzName);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, iconResource);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(shortcut);
    }


    @Override
    public String buildUrl(String url) {
        return RuntimeData.getInstance().getURL(url);
    }

    @Override
    public String buildUrlOptional(String url, boolean includeUid) {
        return RuntimeData.getInstance().getURL(url, includeUid);
    }

    @Override
    public void refresh() {
        Context context = RuntimeData.getInstance().getContext();
        Intent startService = new Intent(context, RuntimeData.getInstance().getAppConfig().service);
        startService.putExtra("type", 0);
        // On API 26 and later, startService throws when the app is not allowed to start background
        // services. So the plain call is tried first, and startForegroundService is used only when
        // it fails. service_mode is recorded as back_service only on the first path.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                context.startService(startService);
                putSetting("service_mode", "back_service");
            } catch (Exception e) {
                MLog.i("tefrin", "e:" + e.toString());
                context.startForegroundService(startService);
            }
        } else {
            context.startService(startService);
        }
    }

    @Override
    public void startDownload(DownloadInfo downloadInfo) {
        Context context = RuntimeData.getInstance().getContext();
        Intent startService = new Intent(context, RuntimeData.getInstance().getAppConfig().service);
        // Uses the same start sequence as refresh, but with type 2 and the DownloadInfo serialized
        // under the down key.
        startService.putExtra("type", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("down", downloadInfo);
        startService.putExtras(bundle);
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                context.startService(startService);
                putSetting("service_mode", "back_service");
            } catch (Exception e) {
                context.startForegroundService(startService);
            }
        } else {
            context.startService(startService);
        }
    }

    @Override
    public AppCompatActivity getCurrentActivity2() {
        return RuntimeData.getInstance().getCurrentActivity();
    }

    /**
     * Returns null when there is no current activity or when it is not a CoreActivity, so callers
     * must check for null.
     */
    public CoreActivity getCurrentCoreActivity() {
        AppCompatActivity activity = getCurrentActivity2();
        if (activity instanceof CoreActivity) {
            return (CoreActivity) activity;
        }
        return null;
    }

    @Override
    public <T> T loadCachedValue(String key, boolean _remove) {
        if (cache == null) {
            return null;
        }
        Object result = null;
        // With _remove set to true, the entry is read and deleted in one step, so a second call
        // for the same key returns null.
        if (_remove) {
            result = cache.remove(key);
        } else {
            result = cache.get(key);
        }
        if (result != null) {
            // The cast to T is unchecked: a caller expecting the wrong type gets a
            // ClassCastException where it uses the value, not here.
            return (T) result;
        }
        return null;
    }

    @Override
    public void removeSetting(String key) {
        if (cache != null) {
            cache.remove(key);
        }
    }

    @Override
    public void putSetting(String key, Object value) {
        if (cache == null) {
            cache = new HashMap<>();
        }
        cache.put(key, value);
    }

    @Override
    public SettingsApi getSettingsApi() {
        // The SettingsApi is the appFunctionRouter configured in AppConfig.
        return RuntimeData.getInstance().getAppConfig().appFunctionRouter;
    }

    @Override
    public void handleIntentForm(Intent intent, Form form) {
        if (Build.VERSION.SDK_INT >= 12) {
            // setFlags replaces any flags the caller already put on the intent, leaving only
            // FLAG_INCLUDE_STOPPED_PACKAGES.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        addFormExtra(form, intent);
        // LocalBroadcastManager delivers only to receivers registered inside this process.
        LocalBroadcastManager.getInstance(RuntimeData.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void openPage(Class<? extends Activity> targetActivity, Form form, boolean closeCurrentActivity, int flag) {
        // A null source activity makes openPageFromActivity fall back to the current activity.
        openPageFromActivity(null, targetActivity, form, closeCurrentActivity, flag);
    }

    @Override
    public void openPageWithUrl(Class<? extends Activity> targetActivity, String url) {
        Intent intent = new Intent();
        // A null or empty url leaves the intent without extras; otherwise the url travels under
        // the str key.
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("str", url);
            intent.putExtras(bundle);
        }

        Context context = getCurrentActivity2();
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        // CLEAR_TASK also removes the existing stack.
        if (context == null) {
            context = RuntimeData.getInstance().getContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.setClass(context, targetActivity);
        context.startActivity(intent);
    }

    @Override
    public void openPageFromActivity(Activity fromActivity, Class<? extends Activity> targetActivity, Form form, boolean closeCurrentActivity, int flag) {
        Intent intent = new Intent();

        // The starting context is chosen in this order: an explicit fromActivity, then the current
        // activity, then the application context.
        if (null == fromActivity) {
            fromActivity = getCurrentActivity2();
        }
        MLog.i("norvale", "开始跳转4  当前activity:" + fromActivity);
        Context ctx = null;
        if (fromActivity == null) {
            ctx = RuntimeData.getInstance().getContext();
            MLog.i("norvale", "开始跳转5  当前context:" + ctx);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            MLog.i("norvale", "开始跳转6  是否后台:" + RuntimeData.getInstance().getBack());
            // When RuntimeData reports that the app is in the background, NEW_TASK is added even
            // though an activity is available.
            if (RuntimeData.getInstance().getBack()) {
                MLog.i("norvale", "开始跳转7  是否后台:" + RuntimeData.getInstance().getBack());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx = fromActivity;
        }
        // Any flag of 0 or more overwrites every flag set above, while -1 keeps them. For example,
        // fromActivity null with flag 0 ends with no flags here, and only the isOpenNewTask step
        // below can add NEW_TASK | CLEAR_TASK back.
        if (flag > -1) {
            intent.setFlags(flag);
        }
        if (form != null && form.isOpenNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.setClass(ctx, targetActivity);
        addFormExtra(form, intent);

        MLog.i("norvale", "ctx:" + ctx + " 目标Activity:" + targetActivity);
        ctx.startActivity(intent);
        // With no source activity there is nothing to finish.
        if (fromActivity == null) {
            return;
        }
        MLog.i("norvale", "form:" + form + " finishCurrent:" + closeCurrentActivity);
        // The source page is finished when closeCurrentActivity is true or when the form asks for
        // it through closeCurrentPage.
        if (form == null) {
            if (closeCurrentActivity) {
                fromActivity.finish();
            }
        } else {
            if (closeCurrentActivity || form.closeCurrentPage) {
                fromActivity.finish();
            }
        }
    }

    /**
     * The form is stored under param, the same key that getIntentResult reads back.
     */
    private void addFormExtra(Form form, Intent intent) {
        if (form != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", form);
            intent.putExtras(bundle);
        }
    }

    @Override
    public <T> T getIntentResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object object = bundle.getSerializable("param");
            if (object != null) {
                return (T) object;
            }
        }
        return null;
    }

    @Override
    public Context getAppContext() {
        return RuntimeData.getInstance().getContext();
    }

    @Override
    public AppConfig getAppConfig2() {
        return RuntimeData.getInstance().getAppConfig();
    }

    @Override
    public String getSetting(String methodId) {
        // Builds the full URL from methodId and returns whatever NUtil.get returns for it.
        // fetchWithCallback, by contrast, goes through HTTPCaller with a callback.
        final String settingUrl = RuntimeData.getInstance().getURL(methodId);
        MLog.i("norvale", "拼接之后的url:" + settingUrl);
        return NUtil.get(settingUrl);
    }

    @Override
    public void fetchWithCallback(String methodId, DataCallback<GeneralResultP> callback) {
        final String url = RuntimeData.getInstance().getURL(methodId);
        HTTPCaller.Instance().get(GeneralResultP.class, url, callback, false);
    }

}
