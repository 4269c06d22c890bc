/*
 * Central contract for app-wide services: configuration and runtime data set up through
 * initConfig, key-value settings, URL building, page navigation with Form payloads, login state,
 * session and cache clearing, downloads, location, and the SettingsApi. Some members return values
 * directly, while network-style calls answer through DataCallback.
 */
package com.app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.app.download.DownloadInfo;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;
import com.app.model.form.Form;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.bean.Location;

/**
 * 作用：主接口
 */
public interface MainApi {

    AppConfig getAppConfig2();

    /**
     * * @discussion 初始化系统初始变量配置参数
     * @param context     上下文
     * @param appConfig    配置参数
     * @param runtimeData 运行时数据对象
     */
    void initConfig(Context context, AppConfig appConfig, RuntimeData runtimeData);


    Context getAppContext();

    /**
     * Values are read back as strings here but stored as any Object by putSetting, and removed by
     * key with removeSetting.
     */
    String getSetting(String key);


    /**
     * Turns the relatve argument into a URL string; buildUrlOptional adds a boolean flag.
     */
    String buildUrl(String relatve);

    String buildUrlOptional(String detail, boolean b);


    /**
     * 获取当前Activity
     */
    AppCompatActivity getCurrentActivity2();

    /**
     * * 获取存储的变量
     *
     * @param key 键值
     */
    <T> T loadCachedValue(String key, boolean isToMemery2);

    /**
     * The location arrives asynchronously through the callback, not as a return value.
     */
    void requestLocation(final DataCallback<Location> callback);

    void fetchUrlList(final DataCallback<ProtocolUrlListP> callback);

    /**
     * 解析Intent数据
     *
     * @param data Intent
     * @param <T>  数据类型
     * @return T对象
     */
    <T> T getIntentResult(Intent data);

    /* *
     * 用户是否登录
     * @return true-用户已经登录 false-用户未登录
     */
    boolean isLoggedIn();

    void submitFeedback(final DataCallback<GeneralResultP> callback);

    /* *
     * 清空缓存
     */
    void clearCache();

    /**
     * 保存设置
     */
    void putSetting(String key, Object token);

    void refresh();

    /**
     * * 设置程序是否为调试模式
     *
     * @param enable true-调试模式 false-生产模式
     */
    void setDebugMode(boolean enable);

    void handleIntentForm(Intent intent, Form form);

    void openLoginPage(Activity activity);

    void openPageFromActivity(Activity from, Class<? extends Activity> cls, Form form, boolean isFinish, int requestCode);

    void removeSetting(String key);

    void startDownload(DownloadInfo downloadInfo);

    /**
     * * 清除会话
     */
    void clearSession();

    /**
     * Same arguments as openPageFromActivity without the starting Activity.
     */
    void openPage(Class<? extends Activity> cls, Form form, boolean isFinish, int requestCode);

    void openPageWithUrl(Class<? extends Activity> cls, String url);

    void showMessage(Context context, int duration, String tip);

    /**
     * Delivers a GeneralResultP for the given key through the callback.
     */
    void fetchWithCallback(String key, DataCallback<GeneralResultP>cb);

    /**
     * AppController.getMainApiImpl casts this result to BaseFunctionRouterImpl, so a different
     * implementation would fail there.
     */
    SettingsApi getSettingsApi();
}
