package com.app.model;

import android.app.Activity;
import android.app.Service;

import com.app.controller.SettingsApi;
import com.app.receiver.NoticeMessageReceiver;
import com.igexin.sdk.GTIntentService;

/**
 * Static configuration of the app, filled by the app at start-up and handed to
 * MainApi.initConfig; read back through RuntimeData.getAppConfig().
 */
public class AppConfig {

    /**
     * Channel code of this build.
     */
    public String xCode = "";
    /**
     * Server API version sent with every request.
     */
    public String api_version = "";
    /**
     * versionCode of the app, compared with the version of a downloaded web bundle.
     */
    public int version_code = 0;
    /**
     * Server base URLs, each Base64-encoded; UrlManager decodes them and rotates through them
     * when a server fails. A base URL saved in the settings (key current_url) is used first.
     */
    public String[] urls = null;

    /**
     * Plain public fields. RuntimeData keeps this same object, so later writes are seen through
     * getAppConfig().
     */
    public Class<? extends Activity> startActivity;
    public Class<? extends Activity> mainActivity;
    /**
     * Url of the main page, opened as "back" target of a web page started without an activity.
     */
    public String mainPage;

    /**
     * Class objects, not instances. They stay null when the app does not set them.
     */
    public Class<? extends Service> service;
    public Class<? extends GTIntentService> pushService;
    public Class<? extends NoticeMessageReceiver> messageReceiver;
    /**
     * The app's router (a BaseFunctionRouterImpl subclass).
     */
    public SettingsApi appFunctionRouter;

    /**
     * Launcher icon; -1 = not set (no shortcut, no notification icon).
     */
    public int iconResourceId = -1;
    /**
     * Default 0, which is never a valid resource id.
     */
    public int notificationIcon;
    public int notificationImg;
    /**
     * Activity a home-screen shortcut opens; empty = no shortcut.
     */
    public String shortcutClassName = "";
    /**
     * Comma list of the SDKs integrated in this build (e.g. "wxpay").
     */
    public String sdks = "";

    /**
     * Tabs and pages come from a downloaded web bundle (zip) instead of native screens.
     */
    public boolean useZip = false;
    public boolean dynamicTab = false;

    /**
     * The getters mirror public fields that can also be written directly.
     */
    public boolean isUseZip() {
        return useZip;
    }

    public boolean isDynamicTab() {
        return dynamicTab;
    }
}
