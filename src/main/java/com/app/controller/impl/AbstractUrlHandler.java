package com.app.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.app.activity.SimpleCoreActivity;
import com.app.callback.LoginCallback;
import com.app.controller.ActionRouter;
import com.app.controller.BaseController;
import com.app.controller.DataCallback;
import com.app.controller.MainApi;
import com.app.controller.SettingsApi;
import com.app.core.R;
import com.app.download.DownloadInfo;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.message.MessageManager;
import com.app.model.RuntimeData;
import com.app.model.ShareB;
import com.app.model.form.Form;
import com.app.model.form.PayForm;
import com.app.model.form.TabbarForm;
import com.app.model.form.WebForm;
import com.app.model.protocol.ClientThemesP;
import com.app.util.MLog;
import com.app.util.Util;
import com.app.util.WeexUtil;
import com.app.util.ZIP;
import com.app.widget.DownloadNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class AbstractUrlHandler implements SettingsApi{

    /**
     * Created lazily in onDownloadStart, and only for an info whose paused flag is set; the
     * handler and the cancel and fail callbacks use it afterwards.
     */
    private DownloadNotifier downloadNotifier = null;

    /**
     * 更新
     */
    private final int updateWhat = 1;
    /**
     * 安装
     */
    private final int installWhat = 2;

    /**
     * Taken once from BaseController in the constructor; a few paths below call
     * BaseController.getMainApi() again instead of using this field.
     */
    protected MainApi activityController = null;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this object, so download callbacks post here to update notifications and open the installer
     * on that thread; a message with a null obj is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case updateWhat:
                    if (msg.obj!=null){
                        DownloadInfo info = (DownloadInfo) msg.obj;
                        // The notifier is created in onDownloadStart for paused-flag infos, and
                        // only those infos send updateWhat messages.
                        downloadNotifier.showDownloadNotification(info);
                    }
                    break;
                case installWhat:
                    if (msg.obj!=null){
                        DownloadInfo info = (DownloadInfo) msg.obj;
                        // Opens the downloaded file through Util with the application context from
                        // RuntimeData.
                        Util.openAPK(RuntimeData.getInstance().getContext(), info.getFilePath());
                    }
                    break;
            }
        }
    };
    public AbstractUrlHandler(){
        // The controller must be available from BaseController before this object is built,
        // because the field is never reassigned.
        this.activityController = BaseController.getMainApi();
    }
    
    @Override
    public void updateField(String url, String title, String describe, boolean isForce) {
        DownloadInfo info = new DownloadInfo();
        info.setCurrentUrl(url);
        info.setName(title);
        info.setFileName(describe);
        info.setHidden(isForce);
        // Paused is always set true here; in this class that flag makes the listener create the
        // notifier and post progress.
        info.setPaused(true);

        enqueueDownload(info);
        
    }
    
    /**
     * 对接收的URL进行拦截处理
     */
    @Override
    public boolean validateInput(String input) {
        // Stays false unless a branch below takes the URL; the early returns give true directly.
        boolean flag = false;

        try {
            MLog.i("ansen", "拦截处理url:"+input);
            // These schemes are handed to the system as a plain VIEW intent; startIntent adds
            // NEW_TASK because it starts from the RuntimeData context.
            if (input.startsWith("tel:") || input.startsWith("mailto:") || input.startsWith("geo:")) { //手机，邮箱，地图交给系统处理
                startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(input)));
                return true;
            } else if (input.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(input);
                intent.setData(content_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RuntimeData.getInstance().getCurrentActivity().startActivity(intent);
                return true;

            }

            // getQueryParameter returns null for an absent key. On an opaque URI it throws
            // UnsupportedOperationException, and the catch below then returns false.
            Uri uri  = Uri.parse(input);
            String payType = uri.getQueryParameter("payment_type");
            String actionType = uri.getQueryParameter("action_type");
            String orderId = uri.getQueryParameter("order_id");
            String condition = uri.getQueryParameter("uid");

            MLog.v("ansen","payType:"+payType+" shouldOverrideUrlLoading:"+input);

            // A non-empty payment_type wins over action_type, so only the payment branches are
            // checked. An unknown payment type leaves flag false.
            if (!TextUtils.isEmpty(payType)) {
                // All three alipay values are collapsed into a PayForm of type "alipay_sdk" with
                // amount 0.0. The hook's return value is ignored, and flag becomes true
                // regardless.
                if (payType.equals("alipay_wap") || payType.equals("alipay_sdk") || payType.equals("alipay") ) { //支付宝WAP and SDK 支付
                    PayForm payForm = new PayForm(input,"alipay_sdk",orderId,0.0);
                    MLog.i("ansen","111 开启支付宝支付");
                    handleAlipaySdk(payForm);
                    flag = true;
                }else if (payType.equals("alipay_acquire")) {
                    PayForm payForm = new PayForm(input,payType,orderId,0.0);
                    handleAlipayAcquire(payForm);
                    flag = true;
                }else if (payType.equals("weixin") || payType.equals("weixin_sdk")) {
                    PayForm payForm = new PayForm(input,"weixin_sdk",orderId,0.0);
                    handleAlipay(payForm);
                    flag = true;
                }else if (payType.endsWith("balance")) {
                    PayForm payForm = new PayForm(input,payType,orderId,0.0);
                    handleBalancePay(payForm);
                    flag = true;
                }
            }else {
                // This download goes through MainApi.startDownload with hidden and paused set, not
                // through this class's enqueueDownload listener.
                if (actionType!=null && actionType.equals("download")) {  //apk download
                    DownloadInfo info = new DownloadInfo();
                    info.setCurrentUrl(input);
                    info.setName("");
                    info.setHidden(true);
                    info.setPaused(true);

                    BaseController.getMainApi().startDownload(info);

                    return true;
                }else if (actionType!=null && actionType.equals("back_app")) {  //sdk支付回调 finish
                    RuntimeData.getInstance().getCurrentActivity().finish();
                    flag = true;
                }else if (actionType !=null) {     // customize actions
                    flag = handleCustomAction(actionType, condition);
                }else if(input.contains("customer_messages/index")){
                    if (!RuntimeData.getInstance().getLoginStatus()){
                        flag = true;
                    }
                }

            }
        }catch (Exception e) {
            // Any exception, such as a NullPointerException from a null input at startsWith, is
            // swallowed, and the current flag is returned, normally false.
            if (MLog.debug) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * handleCustomAction for customize actions, return value based on your custom implementations
     */
    public boolean handleCustomAction(String actionType, String condition) {
        // Default leaves custom actions unhandled; subclasses override to claim them.
        return false;
    }

    /**
     * 微网站链接免登录白名单
     * @param url
     * @return true 表示在白名单中 不要登录 false表示不在白名单中 需要登录。用户可以在本方法中扩充白名单
     */
    @Override
    public boolean hasPermission(String url) {

        boolean flag = false;
        if (!TextUtils.isEmpty(url)){
            if (url.indexOf("payments/success")>-1){ //支付完成链接
                flag = true;
            }
            if (url.contains("mcashier.95516.com")){ //支付完成链接
                flag = true;
            }
            if (url.contains("close=1")){ //支付完成链接
                flag = true;
            }
            //可以在本处添加微网站中可以不需要登录就可以访问的链接
        }
        return flag;
    }

    /**
     * 处理微信支付
     */
    public boolean handleAlipay(PayForm payForm) {
        // Payment hooks return false by default; validateInput ignores what they return.
        return false;
    }

    /**
     * 处理支付宝支付(SDK支付)
     */
    public boolean handleAlipaySdk(PayForm payForm) {
        return false;
    }

    /**
     * 处理支付宝支付(Acquire)
     */
    public boolean handleAlipayAcquire(PayForm payForm) {
        return false;
    }

    /**
     * 处理余额支付
     */
    public boolean handleBalancePay(PayForm payment) {
        return false;
    }

    /**
     * Each call registers a new listener with the shared DownloadManager. Finished, cancelled and
     * failed tasks are removed from it so the same URL can be queued again.
     */
    private void enqueueDownload(DownloadInfo downloadInfo){
        DownloadManager.getInstance().start(downloadInfo, new DownloadListener() {
            @Override
            public void onDownloadStart(DownloadInfo downloadInfo) {
                // Only paused-flag infos get the notifier, and it is built once for the lifetime
                // of this object.
                if (downloadInfo.isPaused()) {
                    if (downloadNotifier==null){
                        downloadNotifier = new DownloadNotifier(RuntimeData.getInstance().getContext(), 0, -1);
                    }
                }
            }

            @Override
            public void onDownloadResumed(DownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloadUpdated(DownloadInfo downloadInfo) {
                if (MLog.debug) {
                	MLog.i("update", downloadInfo.getDownloadedBytes() + " " + downloadInfo.getTotalBytes());
                }
                // A fresh Message is built per update because a Message cannot be sent twice while
                // it is queued.
                if (downloadInfo.isPaused()) {
                    Message msg = new Message();
                    msg.what = updateWhat;
                    msg.obj = downloadInfo;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onDownloadSuccessed(DownloadInfo downloadInfo) {
            	MLog.i("update", "download success");
                //手动安装处理
                if (downloadInfo.isHidden()) {
                    Message msg = new Message();
                    msg.what = installWhat;
                    msg.obj = downloadInfo;
                    handler.sendMessage(msg);
                }
                DownloadManager.getInstance().removeTask(downloadInfo);

            }

            @Override
            public void onDownloadCanceled(DownloadInfo downloadInfo) {
                if (downloadInfo.isPaused()) {
                    // The notification is cancelled only for paused-flag infos; the task is always
                    // removed.
                    downloadNotifier.cancelNotification(downloadInfo);
                }
                DownloadManager.getInstance().removeTask(downloadInfo);
            }

            @Override
            public void onDownloadPaused(DownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloadFailed(DownloadInfo downloadInfo) {
                if (downloadInfo.isPaused()) {
                    // For paused-flag infos the notification is shown first. After the task is
                    // removed, the notification is cancelled for every failed info.
                    downloadNotifier.showDownloadNotification(downloadInfo);
                }
                DownloadManager.getInstance().removeTask(downloadInfo);
                downloadNotifier.cancelNotification(downloadInfo);
            }
        });
    }

    public void openInExternalBrowser(String url) {
        // Collects all installed package names, then prefers two specific browser packages in
        // order: the first by a fixed activity class, the second by its launch activity. Otherwise
        // the plain VIEW intent lets the system choose. The intent already carries the URI from
        // its constructor in every branch.
        Context context = RuntimeData.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        for (PackageInfo packageInfo : packageInfos) {
            packageNames.add(packageInfo.packageName);
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (packageNames.contains("com.UCMobile")) {
            intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
        } else if (packageNames.contains("com.tencent.mtt")) {
            String className = getLaunchClassName(context, "com.tencent.mtt");
            intent.setClassName("com.tencent.mtt", className);
        } else {
            intent.setData(uri);
        }
        startIntent(intent);
    }

    private String getLaunchClassName(Context context, String pkgName) {
        // Reads the component class of the package's launcher intent, which openInExternalBrowser
        // uses as an explicit target.
        Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        String pkgClassName = resolveIntent.getComponent().getClassName();
        return pkgClassName;
    }

    public void openActivity(Class<? extends Activity> className) {
        // All openActivity overloads end in openPage with -1 as the last argument; only
        // openActivityWithCode passes its own code.
        openActivity(className, (Form)null, false);
    }
    
    public void openActivity(Class<? extends Activity> className, boolean needClear) {
        openActivity(className, (Form)null, needClear);
    }
    
    public void openActivity(Class<? extends Activity> className, Form form) {
        openActivity(className, form, false);
    }
    
    public void openActivityWithUrl(Class<? extends Activity> className, String url) {
    	activityController.openPageWithUrl(className, url);
    }
    
    public void openActivityWithCode(Class<? extends Activity> className, int code) {
        activityController.openPage(className, null, false, code);
    }

    public void openActivity(Class<? extends Activity> className, Form form, boolean needClear) {
        activityController.openPage(className, form, needClear, -1);
    }

    protected MainApi getActivityController() {
        return activityController;
    }
    
    private void startIntent(Intent intent) {
        // NEW_TASK lets an activity start from a non-activity Context; SINGLE_TOP reuses the
        // target when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        RuntimeData.getInstance().getContext().startActivity(intent);
    }

    @Override
    public void openUrl(String uri) {
        // Same as openUrlWithTitle with no title.
        openUrlWithTitle(uri, null);
    }

    @Override
    public void openUrlWithTitle(String source, String title) {
        // Enters openWeex with no script, callback, flag or nav bar.
        openWeex(source, title, null, null, false, false);
    }

    /**
     * 按url的协议前缀分发处理
     */
    public void openWeex(String url, String title, String js, LoginCallback loginCallback,
            boolean flag, boolean openNavBar) {
        MLog.i("ansen", "openWeex:"+url+"  callback:"+loginCallback);

        if (TextUtils.isEmpty(url)) {
        	activityController.getCurrentActivity2().finish();
        	return;
        }else if (url.startsWith("tab://")) {
        	String _url = RuntimeData.getInstance().getWeexAdapter().getTabUrl(url);
        	if (!TextUtils.isEmpty(_url)) {
        		url = _url;
        	}
        }
        
        //指网址
        if (url.startsWith("www.")
                || url.startsWith("http://") || url.startsWith("https://")) {
            if (getNotifyApi() != null) {
                getNotifyApi().openUrl(url, title, flag);
            } else {
                openWebUrl(url, url.startsWith("http://"));
            }
        }

        //指APK下载
        else if (url.startsWith("apk://")) {
            updateField(url.replace("apk://", "http://"), "", "", false);
            return;
        } else if (url.startsWith("apks://")) {
            updateField(url.replace("apks://", "https://"), "", "", false);
            return;
        } else if (url.startsWith("browser://")) {
            //指跳转浏览器
            openInExternalBrowser(resolveUrl(url));
            return;
        }else if (url.startsWith("browsers://")) {
            //指跳转浏览器
            openInExternalBrowser(resolveUrl(url));
            return;
        }
        else if (url.startsWith("url://")) {
            openWebUrl(resolveUrl(url), true);
            return;
        }
        else if (url.startsWith("urls://")) {
            openWebUrl(resolveUrl(url), false);
            return;
        }
        else if (url.startsWith("app://")) {
            handleAppScheme(url, js, loginCallback);
            return ;
        }
        else if (url.endsWith(".js") || url.startsWith("js://")) { //针对于返回的js文件
            if (getNotifyApi() != null) {
                getNotifyApi().openUrl(url, title, flag);
                return;
            }
        }
        else if (url.startsWith("tabbar://")) {
            // Opens the main activity with a TabbarForm parsed from the URL.
            openTabbar(url);
            return;
        }
        else if (url.startsWith("task://")) {
            // 在此处做了url到js://的转换
            if (getNotifyApi() != null) {
                getNotifyApi().runTask(resolveUrl(url), title, true, true);
            }
            return;
        }
        else if (url.startsWith("view://")) {
            startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        else{
            AppCompatActivity customeActvity = RuntimeData.getInstance().getCurrentActivity();
            // The toast appears only when the current activity is a SimpleCoreActivity; otherwise
            // unknown URLs are silently ignored.
            if (RuntimeData.getInstance().getCurrentActivity()!=null && customeActvity instanceof SimpleCoreActivity ){
                ((SimpleCoreActivity)customeActvity).showToast(R.string.qr_invalid);
            }
        }
    }

    private String resolveUrl(String url) {
        String result = "";
        if (url.startsWith("browser://")) {
            if (WeexUtil.hasDomainName(url)) {
                result = url.replace("browser://", "http://");
            } else {
                String setting = url.replace("browser://", "");
                result = getActivityController().getSetting(setting);
            }
        }else if (url.startsWith("browsers://")) {
            if (WeexUtil.hasDomainName(url)) {
                result = url.replace("browsers://", "https://");
            } else {
                String setting = url.replace("browsers://", "");
                result = getActivityController().getSetting(setting);
            }
        } else if (url.startsWith("url://")) {
            if (WeexUtil.hasDomainName(url)) {
                result = url.replace("url://", "http://");
            } else {
                String setting = url.replace("url://", "");
                result = getActivityController().getSetting(setting);
            }
        } else if (url.startsWith("urls://")) {
            if (WeexUtil.hasDomainName(url)) {
                result = url.replace("urls://", "https://");
            } else {
                String setting = url.replace("urls://", "");
                result = getActivityController().getSetting(setting);
            }
        } else if (url.startsWith("task://")) {
            result = url.replace("task://", "js://");
        }
        return result;
    }


    /**
     * 处理 app:// 指令
     */
    public void handleAppScheme(String uri, String params, LoginCallback callback) {
        // Two independent if-chains run in turn, so a URI matching the first chain is still
        // compared against the second. Any exception, such as a JSONException from null params or
        // a missing key, is logged and the command is dropped.
        try {
            if (uri.startsWith("app://share/")) { //share
                ShareB share = new ShareB();
                share.setUri(uri);
                share.callback = callback;
                MLog.e("ansen", "param:"+params);

                // params must be a JSON object with all three share keys, because getString throws
                // on a missing key and shareContent is then skipped; icon is optional.
                JSONObject shareJson = new JSONObject(params);
                share.title = shareJson.getString("app_share_title");
                share.url = shareJson.getString("app_share_url");
                share.content = shareJson.getString("app_share_content");
                if (shareJson.has("icon")) {
                    share.icon = shareJson.getString("icon");
                }
                shareContent(share);
            }else if (uri.startsWith("app://config/")) {
                bindAccount(uri, callback);
            }else if (uri.startsWith("app://users/login_success")) { //login success: store uid
                MLog.i("ansen", "openDb 登录成功:" + params);
                // The database is opened for the user_id before that id is stored in RuntimeData.
                JSONObject json = new JSONObject(params);
                String userId = json.getString("user_id");
                openDb(userId);
                RuntimeData.getInstance().setUserId(userId);
            } else if (uri.equals("app://network/status")) { //network status
                // Replies {"status": boolean} from RuntimeData; without a callback nothing is
                // sent.
                com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
                if (callback != null) {
                    data.put("status",
                            Boolean.valueOf(RuntimeData.getInstance().isNetUsable));
                    callback.onCallback(uri, data);
                }
            }

            if (uri.equals("app://network/setting")) { //system setting
                Util.goToSetting();
            } else if (uri.equals("app://soft_versions/upgrade")) { // app update
                // The upgrade command only calls setDebugMode(true) on the controller.
                getActivityController().setDebugMode(true);
            } else if (uri.equals("app://theme/update")) { // theme update
                // Theme commands are ignored unless the app config enables zip use.
                if (!getActivityController().getAppConfig2().isUseZip()) {
                    //控制台没勾选 直接不处理指令
                    return;
                }

                JSONObject json = new JSONObject(params);
                int versionCode = json.getInt("android_stable_version");
                // An app update wins over a theme update. Example: android_stable_version 12
                // against a version_code of 10 takes this path; 10 against 10 moves on to the
                // theme check.
                if (versionCode > RuntimeData.getInstance().getAppConfig().version_code) {
                    // 禁止多次下载
                    Boolean isDoing = (Boolean) getActivityController().loadCachedValue(
                            "checkUpdate_doing", false);
                    // The cached checkUpdate_doing flag keeps repeated commands from starting a
                    // second update.
                    if ((isDoing == null) || !isDoing) {
                        getActivityController().putSetting("checkUpdate_doing", new Boolean(true));
                        getActivityController().setDebugMode(false);
                    }
                } else { 
                    int client_theme_version = json.getInt("client_theme_version");
                    // The stored theme version is a string parsed here; a non-numeric value
                    // throws, and the catch below drops the command. Example: client_theme_version
                    // 5 against a stored "4" starts a theme download.
                    if (client_theme_version != Integer.parseInt(RuntimeData.getInstance().getThemeVersion())) {
                        // 禁止多次下载
                        Boolean isDoing = (Boolean) getActivityController().loadCachedValue(
                                "getTheme_doing", false);
                        if ((isDoing == null) || !isDoing) {
                            getActivityController().putSetting("getTheme_doing",
                                    new Boolean(true));
                            // The callback clears getTheme_doing so a later command can retry, and
                            // refreshes the weex page only when the download succeeded.
                            setNotifyEnabled(true, new DataCallback() {
                                @Override
                                public void dataCallback(Object returnValue) {
                                    onUpdateDone((Boolean) returnValue);
                                }
                                public void onUpdateDone(Boolean success) {
                                    super.dataCallback(success);
                                    getActivityController().removeSetting("getTheme_doing");
                                    if (success) {
                                        refreshWeexPage(null);
                                    }
                                }
                            });
                        }
                    }
                }
            }else if (uri.equals("app://software/info")) {
                if (callback!=null){
                    com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
                    // Replies with version code, version name and app name read from the app
                    // context.
                    data.put("version_code", Util.getVersionCode(getActivityController().getAppContext()));
                    data.put("version_name", Util.getVersionName(getActivityController().getAppContext()));
                    data.put("app_name", Util.getAppName(getActivityController().getAppContext()));
                    callback.onCallback(uri, data);
                }
            }else if (uri.equals("app://go_back")) {
                // Closes the current activity when there is one.
                Activity currentActivity = RuntimeData.getInstance().getCurrentActivity();
                if (currentActivity != null) {
                    currentActivity.finish();
                }
            }else if (uri.equals("app://mob/event")) {
                if (callback!=null){
                    // Acknowledges the event with null data.
                    callback.onCallback(uri, null);
                }
            }
        } catch (Exception e) {

            MLog.e("分享", e.toString());
        }
    }
    
    @Override
    public void loginWithCode(String code, final LoginCallback callback) {
        MLog.d("ansen", "111 updateSid调用了");
        MLog.d("ansen", "当前sid:" + RuntimeData.getInstance().getSid() +" 新的sid:"+ code);
        // The sid is replaced and the page reloaded only when the new code differs from the stored
        // one. A null code with a null stored sid still reloads without storing anything, and an
        // equal code does neither.
        if (RuntimeData.getInstance().getSid() == null || !RuntimeData.getInstance().getSid().equals(code)) {
            if (null != code) {
                RuntimeData.getInstance().setSid(code);
            }
            reloadPage();
        }
        
        // The callback always gets status true, with the code as its first argument, whether or
        // not the sid changed.
        if (null != callback) {
        	com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
            data.put("status", Boolean.valueOf(true));
        	MLog.e("cody",data.toJSONString());

            callback.onCallback(code, data);
        } 
    }
    
    /**
     * 打开网页
     *
     * @param cls
     * @param url
     * @param needSid
     */
    public void openWebPage(Class<? extends Activity> cls, String url, boolean needSid) {
        WebForm form = new WebForm();
        form.setAllowSetTitle(true);

        url = activityController.buildUrlOptional(url, needSid);
        MLog.i("ansen","url:"+url);

        if (url.indexOf(RuntimeData.getInstance().getCurrentServerUrl())>-1) {
            if (url.contains("?")){
                url += "&"+RuntimeData.getInstance().getCommonFieldString();
            }else {
                url += "?"+RuntimeData.getInstance().getCommonFieldString();
            }
        }
        
        // When a weex adapter exists but no current activity is tracked, back navigation is
        // pointed at the configured main page.
        if (getNotifyApi()!=null && BaseController.getMainApi().getCurrentActivity2()==null) {
            form.backUri = RuntimeData.getInstance().getAppConfig().mainPage;
        }
        
        form.setUrl(url);
        form.setCheckBack(true);

        openActivity(cls, form, false);
    }

    public void onAccountOffline(String account) {
        MLog.i("ansen", "accountOffline:" + account);
        // The account string is used as the new sid, which forces a reload when it differs.
        loginWithCode(account, null);
    }

    @Override
    public ActionRouter getNotifyApi() {
        // May be null; callers in this class check it before use.
        return RuntimeData.getInstance().getWeexAdapter();
    }

    @Override
    public void reloadPage() {
        // Syncs the client id only when both cid and sid are non-empty; otherwise nothing happens.
        if (TextUtils.isEmpty(RuntimeData.getInstance().getCid())
                || TextUtils.isEmpty(RuntimeData.getInstance().getSid())) {
        } else {
            syncClientId();
        }
    }

    public void openTabbar(String url) {
        TabbarForm tabbarForm = new TabbarForm();
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", url);
        String cleanUrl = url.replace("tabbar://", "");
        String[] c = cleanUrl.split("&");
        for (String _c : c) {
            String[] kv = _c.split("=");
            if (2==kv.length) {
                params.put(kv[0], kv[1]);
            }
        }
        tabbarForm.setParams(params);
        // Nothing opens when no main activity is configured. The third argument is true only when
        // the current page is not the main activity; both calls pass NEW_TASK and CLEAR_TASK as
        // the last argument.
        if (activityController.getAppConfig2().mainActivity!=null) {
        	if (activityController.getCurrentActivity2().getClass()
        			.getCanonicalName().equals(
        					activityController.getAppConfig2().mainActivity
        					.getCanonicalName())) {
        		activityController.openPage(activityController.getAppConfig2().mainActivity, tabbarForm, false, 
        				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	} else {
        		activityController.openPage(activityController.getAppConfig2().mainActivity, tabbarForm, true, 
        				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	}
        }
    }

    public void refreshWeexPage(Form form) {
        // Sends a refresh action through the controller's intent handling, with no form.
        Intent intent = new Intent();
        intent.setAction("action.weex.js.refresh");
        activityController.handleIntentForm(intent, null);
    }

    /**
     * The zip listener runs on the download thread; the result goes to the main thread, where the
     * callback also runs when no zip is used.
     */
    private void postResult(final DataCallback<Boolean> callback, final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread, not the zip listener's thread.
                callback.dataCallback(success);
            }
        });
    }

    /**
     * 解析zip命令
     *
     * @param dispatchTabbar 刷新tabbar 否者刷新当前页面
     * @param callback       回调
     */
    @Override
    public void setNotifyEnabled(final boolean dispatchTabbar, final DataCallback<Boolean> callback) {
        // Loads theme data first, then decides in applyThemes. With zip disabled and a callback,
        // it reports true at once. With no theme file URL, the callback gets true when there is no
        // response or isErrorNone holds. Otherwise the zip is downloaded and unpacked into the
        // weex JS path.
        loadThemes(new DataCallback() {
            @Override
            public void dataCallback(Object returnValue) {
                applyThemes((ClientThemesP) returnValue);
            }

            public void applyThemes(final ClientThemesP clientThemesP) {
                Boolean useZip = BaseController.getMainApi().getAppConfig2().isUseZip();
                if (!useZip && callback != null) {
                    callback.dataCallback(true);
                    return;
                }

                if (clientThemesP == null || clientThemesP.getClient_theme() == null ||
                        TextUtils.isEmpty(clientThemesP.getClient_theme().getFile_url())) {
                    if (callback != null) {
                        callback.dataCallback(clientThemesP == null || clientThemesP.isErrorNone());
                    }
                    return;
                }

                if (useZip) {
                    if (clientThemesP != null && clientThemesP.getClient_theme() != null &&
                            clientThemesP.getClient_theme().getFile_url() != null && !clientThemesP.getClient_theme().getFile_url().isEmpty()) {

                        //zip
                        ZIP.downloadZipAndUnzip(dispatchTabbar, clientThemesP.getClient_theme().getFile_url(), WeexUtil.getWeexJsPath(), new ZIP.IUnZipListener() {

                            @Override
                            public void success(String filePath) {
                                MLog.d("ansen", "success " + filePath);
                                // Stored as a string, which the theme-update command later parses
                                // back to an int for comparison.
                                RuntimeData.getInstance().setThemeVersion("" + clientThemesP.getClient_theme().getVersion_code());
                                if (dispatchTabbar) {

                                    // With dispatchTabbar, the file named by the xCode config is
                                    // deleted from the unpacked folder, and the zip JSON is
                                    // re-read for dynamic tabs.
                                    File file = new File(filePath, RuntimeData.getInstance().getAppConfig().xCode);
                                    if (file.exists()){
                                        file.delete();
                                    }
                                    if (RuntimeData.getInstance().getAppConfig().isDynamicTab()) {
                                        Util.getAnalysisZipJson();
                                    }
                                    if (callback != null) {
                                        postResult(callback, true);
                                    } else {
                                        // With no callback, the weex page is refreshed directly.
                                        refreshWeexPage(null);
                                    }


                                } else {
                                    if (callback != null) {
                                        postResult(callback, true);
                                    }
                                }
                            }

                            @Override
                            public void failed() {
                                if (callback != null) {
                                    // A failed download reports false through the handler so the
                                    // caller can clear its in-progress flag.
                                    postResult(callback, false);
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    @Override
    public void saveAccount(String sid, String uid) {
        MLog.i("ansen", "needLogin:" + sid);
        // Only the sid is used; it goes through loginWithCode with no callback.
        loginWithCode(sid, null);
    }

    @Override
    public void resetSettings() {
        // Delegates to the controller's refresh.
        activityController.refresh();
    }

    @Override
    public void removeTag(String infoFrame) {
    }

    @Override
    public boolean isPushEnabled() {
        // Always reports push as disabled.
        return false;
    }

    /**
     * 本地退出登录：清除登录状态并断开消息连接
     */
    @Override
    public void logoutUser() {
        // Login status is cleared before the message connection is closed.
        RuntimeData.getInstance().setLoginStatus(false);
        MessageManager.getInstance().disconnect();
    }
}
