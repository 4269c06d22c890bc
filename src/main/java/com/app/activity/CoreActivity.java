/*
 * Provides a base for the app's activities: it loads a layout found by reflection from the
 * subclass name, binds an optional presenter and a set of widgets, forwards lifecycle, key and
 * intent events to the widgets, key and intent events to an attached fragment, and activity
 * results to the presenter. appStart() runs a startup sequence that checks local zip data, network
 * state and the current user, and then either calls the subclass hook startFinish() or shows a
 * dialog. It also wraps navigation with "str" and "param" extras, delayed or immediate progress
 * dialogs, a repeating toast timer driven by one Handler, and permission handling through
 * EasyPermissions. Dialogs shown by showAlertDialog are tracked in a list so that finish() can
 * dismiss them and onStop() can notify the BaseDialog ones.
 */
package com.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.app.callback.ActivityResultListener;
import com.app.controller.BaseController;
import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.dialog.BaseDialog;
import com.app.dialog.PermissionConfirmDialog;
import com.app.listener.DialogClickListener;
import com.app.util.ToastManager;
import com.app.model.RuntimeData;
import com.app.model.form.Form;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.presenter.BasePresenter;
import com.app.ui.BaseFragment;
import com.app.ui.FragmentListener;
import com.app.util.FileUtil;
import com.app.util.LocalManageUtil;
import com.app.util.MLog;
import com.app.util.Util;
import com.app.util.WeexUtil;
import com.app.widget.CoreWidget;
import com.app.widget.NetCallback;
import com.maning.mndialoglibrary.MProgressDialog;
import com.maning.mndialoglibrary.config.MDialogConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity基类,提供基本的服务方法
 */
public abstract class CoreActivity extends AppCompatActivity implements FragmentListener,NetCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Request code used when opening the app details settings page; onActivityResult matches it to
     * report a cancelled return through CancelCallback.cancelOpenSetting.
     */
    private static final int APP_SETTINGS_RC = 7534;
    protected final int PERMS_REQUEST_CODE = 200;
    protected String TAG = "mira";
    /**
     * Starts as the lowercase full class name set in onCreate, and is rewritten in onCreateContent
     * into the layout resource name that it looks up.
     */
    protected String XMLName = null;
    private BasePresenter presenter = null;
    /**
     * Shared by appStart() and its asynchronous callbacks; while it is true, further appStart()
     * calls return without doing anything.
     */
    private boolean hasAppStart = false;
    private CoreWidget iWidget = null;
    /**
     * Widgets that receive lifecycle, key and intent events. The set is created lazily by
     * registerWidget and set back to null in onDestroy, after which every loop over it is skipped.
     */
    private Set<CoreWidget> widgetSet = null;

    /**
     * Static, so it holds the package name read by the most recent onCreateContent of any
     * instance.
     */
    public static String packageName;
    private ActivityResultListener activityResult = null;
    /**
     * Optional hook told when the user declines the network dialog or backs out of the app
     * settings page; it may stay null, and each use checks for that.
     */
    private CancelCallback cancelCallback;
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MLog.i("mira", "app重启 CoreActivity onRestoreInstanceState");
        // After the framework restores saved state, the app's login page is opened through the
        // main API.
        BaseController.getMainApi().openLoginPage(CoreActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the no-title feature has to be requested before any content is set,
        // and XMLName must hold the class name before onCreateContent derives the layout name from
        // it.
        TAG = getClass().getName();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        XMLName = getClass().getName().toLowerCase();
        // Subclass hooks run in this order: onBeforeCreate (presenter), super.onCreate,
        // onCreateContent (layout), then onAfterCreate (widget and addViewAction). The presenter
        // is attached only after all of them.
        onBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        onCreateContent(savedInstanceState);
        onAfterCreate(savedInstanceState);
        if (presenter != null) {
            presenter.attachView(this);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Each activity gets its base context through LocalManageUtil.setLocal before any
        // resources are read from it.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    /**
     * Picks the presenter from getPresenter(), replaced by the widget's presenter only when
     * iWidget is already non-null at this point.
     */
    protected void onBeforeCreate(Bundle savedInstanceState) {
        presenter = getPresenter();
        if (iWidget != null) {
            presenter = iWidget.getPresenter();
        }
    }

    /**
     * child can override onAfterCreate to deal the biz;
     */
    protected void onAfterCreate(Bundle savedInstanceState) {
        // The widget from onCreateWidget is registered so it joins every lifecycle loop, and it
        // receives the launch intent once; a null widget is ignored by registerWidget and skipped
        // here.
        iWidget = onCreateWidget();
        registerWidget(iWidget);
        if (iWidget != null) {
            iWidget.onNewIntent(getIntent());
        }
        addViewAction();
    }

    /**
     * Empty hook called last in onAfterCreate, after the layout and the widget exist.
     */
    protected void addViewAction() {

    }

    /**
     * 获取Activity对象
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * The default of null means no presenter is attached in onCreate or detached in onDestroy.
     */
    protected BasePresenter getPresenter() {
        return null;
    }

    protected CoreWidget onCreateWidget() {
        return null;
    }

    /**
     * Final step of a successful startup, called from appStart and getTemplate. isAct is
     * RuntimeData.isAct() on the offline path and true on the getTemplate paths.
     */
    protected void startFinish(boolean isAct) {

    }

    /**
     * This runs at most once until hasAppStart is cleared again. Only netCallback() and a null or
     * error network-check result clear it.
     */
    public synchronized void appStart() {
        MLog.i("mira", "CoreActivity appStart hasAppStart:"+hasAppStart);
        if (hasAppStart) {
            return;
        }
        hasAppStart = true;
        // In dynamic-tab zip mode, an app.json that exists but hasn't been parsed yet shows a
        // progress message. The nested appStart() call then returns at once because hasAppStart is
        // already true. A missing app.json resets the theme version to "0".
        if(RuntimeData.getInstance().getAppConfig().isDynamicTab()&&RuntimeData.getInstance().getAppConfig().isUseZip()){
            boolean exit =FileUtil.fileExists(WeexUtil.getWeexJsPath() + "/dist/app.json");
            if(exit){
                if(Util.getAnalysisZipJson()==null){
                    showProgress("正在解析数据");
                    appStart();
                   return;
                }
            }else{
                RuntimeData.getInstance().setThemeVersion("0");
            }
        }
        // No network: with no signed-in user, the network dialog is shown and this activity
        // registers under the key "appStart" so RuntimeData can call netCallback() later. With a
        // user, startup goes on offline unless zip mode lacks app.json.
        if (!RuntimeData.getInstance().isNetUsable) {
            if (com.app.controller.AppController.getUserApi().getCurrentUser() == null) {//即没有网络，用户信息也没有
                netUnable();
                RuntimeData.getInstance().registerNetCallback("appStart", this);
            } else {
                if(RuntimeData.getInstance().getAppConfig().isDynamicTab()&&RuntimeData.getInstance().getAppConfig().isUseZip()){
                    boolean exit =FileUtil.fileExists(WeexUtil.getWeexJsPath() + "/dist/app.json");
                    if(!exit){
                        // Offline zip mode needs the local app.json; without it the user is
                        // offered retry or exit.
                        showMessagenetUnale("请检查网络后点击重试");
                        MLog.i("mira", "2222 请检查网络后点击重试");
                        return;
                    }
                }
                startFinish(RuntimeData.getInstance().isAct());
            }
        }else if(RuntimeData.getInstance().isAct() ){
            // With the network usable and isAct set, the check request is skipped and startup goes
            // straight to getTemplate.
            getTemplate(true);
        }else{
            // Otherwise a submitFeedback request acts as the network check, and a successful
            // result continues in getTemplate(true).
            BaseController.getMainApi().submitFeedback(new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP generalResultP) {
                    // A null result or an error result clears hasAppStart. An error result
                    // shows its reason.
                    if (generalResultP!=null) {
                        if(!generalResultP.isErrorNone()){
                            MLog.i("mira", "3333 请检查网络后点击重试");
                            showMessagenetUnale(generalResultP.getError_reason());
                            hasAppStart=false;
                        }else{
                            getTemplate(true);
                        }
                    }else{
                        MLog.i("mira", "111 请检查网络后点击重试");
                        showMessagenetUnale("请检查网络后点击重试");
                        hasAppStart=false;
                    }
                }
            });
        }
    }

    /**
     * Shows a non-cancelable two-button dialog. Button 0 (retry) calls appStart() again, which
     * does work only if hasAppStart was cleared. Button 1 clears the session and ends the process
     * with System.exit(0).
     */
    private void showMessagenetUnale(String msg){
        showAlertDialog("提示", msg, "重试", "退出", new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    appStart();
                } else {
                    BaseController.getMainApi().clearSession();
                    System.exit(0);
                }
            }
        });
    }

    /**
     * With no current user, startup finishes at once. With a user, two requests are issued. The
     * protocol URL list is stored in the Weex adapter when it succeeds, but only the notify-enable
     * result decides whether startFinish runs; a false result offers a retry that repeats both
     * requests.
     */
    private void getTemplate( final boolean isAct) {
        if (com.app.controller.AppController.getUserApi().getCurrentUser() == null) {
            startFinish(isAct);
        } else {
            BaseController.getMainApi().fetchUrlList(new DataCallback<ProtocolUrlListP>() {
                @Override
                public void dataCallback(ProtocolUrlListP response) {
                    super.dataCallback(response);
                    if (response != null) {
                        if (response.isErrorNone()) {
                            // Protocol URLs are stored only for a non-null, error-free response;
                            // any other response leaves the adapter unchanged.
                            RuntimeData.getInstance().getWeexAdapter().setProtocolUrls(response.getProtocol_urls());
                        }
                    }
                }
            });
            BaseController.getMainApi().getSettingsApi().setNotifyEnabled(true, new DataCallback<Boolean>() {
                @Override
                public void dataCallback(Boolean b) {
                    super.dataCallback(b);
                    if (b) {
                        startFinish(isAct);
                    } else {
                        showAlertDialog("提示", "网络不给力,请重试", "重试", "", new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getTemplate(isAct);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 请求权限
     */
    public boolean requestPermissions(int code, String[] prems, int messageId) {
        MLog.i("mira", "1111 调用请求权限代码");
        // Returns false when every permission is already held, after calling onPermissionsGranted
        // directly with the request code. Returns true when a system request was started; its
        // outcome arrives through onRequestPermissionsResult. The instanceof check always holds
        // because this class implements the callbacks.
        if (EasyPermissions.hasPermissions(this, prems)) {
            MLog.i("mira", "requestPermissions 已经有权限");
            boolean cancel = false;
            if (this instanceof EasyPermissions.PermissionCallbacks) {
                onPermissionsGranted(code, Arrays.asList(prems));
            }
            return cancel;
        } else {
            MLog.i("mira", "requestPermissions 弹窗提示");
            // messageId is the string resource EasyPermissions uses as the rationale text for this
            // request.
            EasyPermissions.requestPermissions(this, getString(messageId), code, prems);
            return true;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        MLog.i("mira", "onPermissionsGranted:"+requestCode+":"+perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        MLog.i("mira", "somePermissionPermanentlyDenied:" + EasyPermissions.somePermissionPermanentlyDenied(this, perms));
        String key = "";
        // A hint dialog appears only when some permission is permanently denied and the list
        // contains RECORD_AUDIO or CAMERA. The loop keeps the last match, so for [RECORD_AUDIO,
        // CAMERA] the camera text is shown. Other permissions leave key empty and nothing is
        // shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            for (int i = 0; i < perms.size(); i++) {
                if (TextUtils.equals(perms.get(i), Manifest.permission.RECORD_AUDIO)) {
                    key = getString(R.string.please_start_voice_permission);
                }
                if (TextUtils.equals(perms.get(i), Manifest.permission.CAMERA)) {
                    key = getString(R.string.please_start_camera_permission);

                }
            }
        }
        if(!TextUtils.isEmpty(key)){
            PermissionConfirmDialog permissionHintDialog = new PermissionConfirmDialog(this, key);
            permissionHintDialog.setListener(permissionConfirmCallback);
            permissionHintDialog.show();
        }
    }

    /**
     * Sends the user to this app's page in system settings; the return arrives in onActivityResult
     * under APP_SETTINGS_RC.
     */
    private PermissionConfirmDialog.ConfirmListener permissionConfirmCallback = new PermissionConfirmDialog.ConfirmListener() {
        @Override
        public void confirm() {
            Intent permissionSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(permissionSetting, APP_SETTINGS_RC);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MLog.i("mira", "onRequestPermissionsResult requestCode" + requestCode);
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Default error handling only hides the progress; the message is not shown here.
     */
    protected void error(String error) {
        hideProgress();
    }

    /**
     * Creates the set lazily. Null and already-registered widgets are ignored, so each widget gets
     * each event once.
     */
    protected void registerWidget(CoreWidget l) {
        if (widgetSet == null) {
            widgetSet = new HashSet<CoreWidget>();
        }
        if (l != null && widgetSet.contains(l) == false) {
            widgetSet.add(l);
        }
    }

    /**
     * 链接P层
     */
    public void setPresenter(BasePresenter p) {
        this.presenter = p;
    }

    public BasePresenter getCurrentPresenter() {
        return presenter;
    }

    /**
     * 跳转页面
     */
    public void goTo(Class<? extends Activity> ct) {
        goTo(ct, -1);
    }

    /**
     * 跳转页面
     */
    public void goTo(Class<? extends Activity> ct, int requestCode) {
        goTo(ct, null, requestCode);
    }

    /**
     * 跳转页面，同时携带一个form对象
     */
    public void goTo(Class<? extends Activity> ct, Form form) {
        goTo(ct, form, -1);
    }

    /**
     * Form-based navigation is delegated to the main API, and getParam() reads the intent back
     * through the same API's getIntentResult.
     */
    public void goTo(Class<? extends Activity> ct, Form form, int requestCode) {
        BaseController.getMainApi().openPageFromActivity(this, ct, form, false, requestCode);
    }

    /**
     * 跳转页面，同时携带一个字符串参数
     */
    public void goTo(Class<? extends Activity> ct, String str) {
        // The "str" extra is written only for non-empty text; an empty or null str adds no extras,
        // which getParamStr on the target reports as "".
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(str)) {
            Bundle bundle = new Bundle();
            bundle.putString("str", str);
            intent.putExtras(bundle);
        }
        intent.setClass(this, ct);
        startActivity(intent);
    }

    public void goToForResult(Class<? extends Activity> ct, Form form, int requestCode) {
        Intent intent = new Intent();
        // The form is stored under "param", the same key that setResult(Form) uses for returned
        // data.
        if (form != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", form);
            intent.putExtras(bundle);
        }
        intent.setClass(this, ct);
        startActivityForResult(intent, requestCode);
    }

    public void goToForResult(Class<? extends Activity> ct, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, ct);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转页面，同时携带一个字符串参数
     */
    public void goToForResult(Class<? extends Activity> ct, String str, int requestCode) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(str)) {
            Bundle bundle = new Bundle();
            bundle.putString("str", str);
            intent.putExtras(bundle);
        }
        intent.setClass(this, ct);
        startActivityForResult(intent, requestCode);
    }

    public <T> T getParam() {
        Intent intent = getIntent();
        return BaseController.getMainApi().getIntentResult(intent);
    }

    /**
     * 页面跳转 获得携带的字符串
     */
    public String getParamStr() {
        // Returns "" when the intent has no extras at all, but null when extras exist without a
        // "str" entry.
        Bundle localBundle = getIntent().getExtras();
        if (localBundle == null) {
            return "";
        }
        return localBundle.getString("str");
    }

    /**
     * Each setResult variant reports RESULT_OK and finishes this activity; this one returns an
     * empty "str".
     */
    public void setResult() {
        setResult("");
    }

    public void setResult(String str) {
        Intent intent = new Intent();
        intent.putExtra("str", str);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void setResult(Form form) {
        Intent intent = new Intent();
        if (form != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", form);
            intent.putExtras(bundle);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 页面跳转 获得携带的字符串，并从Intent中移除
     */
    public String getParamStrDelete() {
        Bundle localBundle = getIntent().getExtras();
        if (localBundle == null) {
            return "";
        }
        String str = localBundle.getString("str");
        // The extra is removed from the activity's intent, so later reads of this intent no longer
        // find "str".
        getIntent().removeExtra("str");
        return str;
    }

    /**
     * Derives the layout by reflection. For example, com.app.activity.MainActivity is lowercased
     * in onCreate, cut after the last dot to "mainactivity", stripped of "activity" to "main", and
     * becomes activity_main, whose int is read from the app package's R$layout class. Every
     * occurrence of "activity" is removed. Any failure, such as a missing field, is logged and no
     * content view is set.
     */
    protected void onCreateContent(Bundle savedInstanceState) {
        Util.setStatusBarTextColor(getActivity());
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            packageName = info.packageName;
            Class<?> layout = Class.forName(packageName + ".R$layout");
            XMLName = "activity_" + XMLName.substring(XMLName.lastIndexOf(".") + 1).replace("activity", "");
            MLog.d("XX", "XMLName:" + XMLName);
            Field field = layout.getDeclaredField(XMLName);
            int res = field.getInt(null);
            setContentView(res);
        } catch (Exception e) {
            MLog.e(TAG, "onCreateContent error : " + e.toString());
        }
    }

    protected String getResString(int resId) {
        return getString(resId);
    }

    /**
     * Delay in milliseconds before a non-dialog progress request becomes visible.
     */
    public static final int SHOW_PROGRESS_TIME = 1500;

    /**
     * The overloads all end in showProgress(String, boolean, boolean); the defaults are an empty
     * message, cancelable true and the delayed path.
     */
    public void showProgress() {
        showProgress("", true, false);
    }
    public void showProgress(boolean loadingDialog) {
        showProgress("", true, loadingDialog);
    }
    public void showProgress(int resId) {
        showProgress(getResString(resId));
    }

    public void showProgress(int msgResId, boolean cancel) {
        showProgress(getResString(msgResId), cancel, false);
    }
    public void showProgress(String msg,boolean cancelTouchOut) {
        showProgress(msg, cancelTouchOut, false);
    }

    public void showProgress(String msg) {
        showProgress(msg, true, false);
    }

    public void showProgress(int msgResId, boolean cancel,boolean loadingDialog) {
        showProgress(getString(msgResId), cancel, loadingDialog);
    }

    /**
     * Bound to the looper of the thread that constructs the activity. Message what 2 ends the
     * open-network timer with a settings dialog whose button 0 opens wireless settings; what 3
     * shows the toast whose resource id is in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    cancelTimer();
                    cancelToast();
                    showAlertDialog(R.string.dialog_title_err_net, R.string.net_unable_prompt, R.string.net_unable_open_netsetting, R.string.btn_open_net_cancel, new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(which==0){
                                openNetSetting();
                            }
                        }
                    });
                    break;
                case 3:
                    ToastManager.getInstance().show(CoreActivity.this, msg.arg1);
                    break;
            }
        }

    };


    /**
     * The single pending delayed progress; showProgress replaces it and hideProgress cancels it.
     */
    private Runnable progressRunnable;
    public void showProgress(final String msg,boolean cancel,boolean loadingDialog) {
        // loadingDialog shows the dialog at once. An empty message uses the library's default
        // dialog; otherwise cancel controls both back-key and outside-touch cancelling.
        if(loadingDialog){
            if(TextUtils.isEmpty(msg)){
                MProgressDialog.showProgress(CoreActivity.this);
            }else{
                MDialogConfig config = new MDialogConfig.Builder().isCanceledOnTouchOutside(cancel).isCancelable(cancel).build();
                MProgressDialog.showProgress(this,msg,config);
            }
        }else{
            // A non-dialog progress appears only after SHOW_PROGRESS_TIME (1500 ms). A
            // hideProgress() before then keeps it from ever showing; an earlier one still pending
            // is replaced.
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable = new ProgressRunnable(msg,cancel),SHOW_PROGRESS_TIME);
        }
    }
    /**
     * Deferred body of the delayed showProgress path; it builds the same dialog as the immediate
     * path.
     */
    public class ProgressRunnable implements Runnable {
        private String msg;
        private boolean cancel;

        public ProgressRunnable(String msg,boolean cancel) {
            this.msg = msg;
            this.cancel=cancel;
        }

        @Override
        public void run() {
            if(TextUtils.isEmpty(msg)){
                MProgressDialog.showProgress(CoreActivity.this);
            }else{
                MDialogConfig config = new MDialogConfig.Builder().isCanceledOnTouchOutside(cancel).isCancelable(cancel).build();
                MProgressDialog.showProgress(CoreActivity.this,msg,config);
            }
        }
    }



    public void hideProgress() {
        // Only the most recent pending progress runnable is tracked, as showProgress removes the
        // one before it.
        if(progressRunnable!=null){
            handler.removeCallbacks(progressRunnable);
            progressRunnable=null;
        }
        // The dismiss runs whether or not a runnable was pending, so an immediately shown dialog
        // is closed too.
        MProgressDialog.dismissProgress();
    }

    /**
     * Calls onRestart on each registered widget; onKeyUp uses it after a key closes a showing
     * progress dialog.
     */
    public void cancelProgress() {
        if (widgetSet != null) {
            for (CoreWidget aWidgetSet : widgetSet) {
                aWidgetSet.onRestart();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the listener first, then to the presenter, then to the settings-page
        // check; each step runs regardless of the others.
        MLog.i("mira", "onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResult != null) {
            activityResult.onActivityResult(requestCode, resultCode, data);
        }
        MLog.i("mira", "presenter:"+presenter+" activityResult:"+activityResult);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
        // A cancelled result from the app settings page calls cancelOpenSetting.
        if(requestCode==APP_SETTINGS_RC&&resultCode==RESULT_CANCELED){
            if(cancelCallback!=null){
                cancelCallback.cancelOpenSetting();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs first, so getParam and getParamStr read the new intent while the widgets
        // and fragment react to it.
        setIntent(intent);
        if (widgetSet != null) {
            for (CoreWidget aWidgetSet : widgetSet) {
                aWidgetSet.onReceiveIntent(intent);
            }
        }
        if (fragment != null) {
            fragment.dispatchNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending toasts and any progress are cleared whenever the activity pauses.
        cancelToast();
        hideProgress();
        if (widgetSet != null) {
            for (CoreWidget aWidgetSet : widgetSet) {
                aWidgetSet.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as current in RuntimeData on each resume.
        RuntimeData.getInstance().setCurrentActivity(this);
        if (widgetSet != null) {
            for (CoreWidget aWidgetSet : widgetSet) {
                aWidgetSet.onResume();
            }
        }
    }


    @Override
    public void finish() {
        // Closes progress and each dialog bound through bindDialog before the framework's finish.
        hideProgress();
        dismissDialogs();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: stop the toast timer, detach and drop the presenter, hide progress, then
        // let widgets clear their views. widgetSet becomes null so later loops skip it, and a
        // later registerWidget would start a new set.
        cancelTimer();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        hideProgress();
        if (widgetSet != null) {
            for (CoreWidget anUiSet : widgetSet) {
                anUiSet.clearViews();
            }
            widgetSet.clear();
            widgetSet = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Showing BaseDialog instances get onResumeCheck when the activity stops, and progress is
        // hidden as well.
        onStopedToDialogs();
        hideProgress();
        if (widgetSet != null) {
            for (CoreWidget aWidgetSet : widgetSet) {
                aWidgetSet.onStop();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (widgetSet != null) {
            for (CoreWidget aWidgetSet : widgetSet) {
                aWidgetSet.onRestart();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (widgetSet != null) {
            for (CoreWidget aWidgetSet : widgetSet) {
                aWidgetSet.onStart();
            }
        }
    }


    /**
     * Each widget receives the key even after one has consumed it; the result is true if any
     * widget returned true. HashSet order is unspecified, so no widget is guaranteed to see the
     * key first.
     */
    protected boolean onKeyDownWidget(final int keyCode, KeyEvent event) {
        if (widgetSet == null) {
            return false;
        }
        boolean result = false;
        for (CoreWidget aWidgetSet : widgetSet) {
            if (result) {
                aWidgetSet.onKeyDown(keyCode, event);
            } else {
                result = aWidgetSet.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    protected boolean onKeyUpWidget(final int keyCode, KeyEvent event) {
        if (widgetSet == null) {
            return false;
        }
        boolean result = false;
        for (CoreWidget aWidgetSet : widgetSet) {
            if (result) {
                aWidgetSet.onKeyUp(keyCode, event);
            } else {
                result = aWidgetSet.onKeyUp(keyCode, event);
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Widgets get the key first, then the fragment if no widget consumed it, then the
        // framework default.
        boolean result = onKeyDownWidget(keyCode, event);
        if (result == false && fragment != null) {
            result = fragment.dispatchKeyDown(keyCode, event);
        }
        return result == false ? super.onKeyDown(keyCode, event) : result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // A showing progress dialog consumes the key-up: it is closed, widgets get onRestart
        // through cancelProgress, and neither the widgets nor the fragment see this key.
        if (MProgressDialog.isShowing()) {
            hideProgress();
            cancelProgress();
            result = true;
        }
        if (result == false) {
            result = onKeyUpWidget(keyCode, event);
        }
        if (result == false && fragment != null) {
            result = fragment.dispatchKeyUp(keyCode, event);
        }
        return result == false ? super.onKeyUp(keyCode, event) : result;
    }


    public void showToast(int msgId) {
        showToast(getResString(msgId));
    }

    public void showToast(String msg) {
        ToastManager.getInstance().show(this, msg);
    }

    protected void cancelToast() {
        ToastManager.getInstance().cancel();
    }


    public ActivityResultListener getActivityResult() {
        return activityResult;
    }


    public void setActivityResult(
            ActivityResultListener activityResult) {
        this.activityResult = activityResult;
    }

    /**
     * 获得客户端请求数据完成消息
     */
    public void requestDataFinish() {
        // Signals that client data has arrived; here that only hides the progress.
        hideProgress();
    }

    public String getActivityTAG() {
        // Returns the part after the last dot; for example, com.app.activity.MainActivity gives
        // MainActivity, and a nested class keeps its $ part.
        String url = getClass().getName();
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    private BaseFragment fragment;

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        // The fragment gets this activity as its listener; passing null only clears the field and
        // leaves the old fragment untouched.
        this.fragment = fragment;
        if (fragment != null) {
            fragment.setListener(this);
        }
    }

    public void netUnable() {
        hideProgress();
        // Non-cancelable network dialog. Button 0 opens settings through Util.goToSetting and
        // starts the reminder toast with 10 ticks; button 1 notifies cancelCallback if one is set.
        showAlertDialog(R.string.dialog_title_err_net, R.string.net_unable, R.string.btn_open_net, R.string.btn_open_net_cancel, new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    Util.goToSetting();
                    showOpenNetToast(R.string.net_unable_opening_net, 10);
                } else if (which == 1) {
                    if (cancelCallback != null) {
                        cancelCallback.cancelCallback();
                    }
                }
            }
        });
    }

    @Override
    public void netCallback() {
        hasAppStart = false;
        appStart();
    }

    /**
     * Toast timer state: runnable is built once and reused, and timerCount counts its runs since
     * the last cancelTimer.
     */
    private Runnable runnable = null;
    private int timerCount = 0;

    /**
     * 取消计时器
     */
    private void cancelTimer() {
        // Removing the runnable stops its chain of re-posts, and resetting the count lets a new
        // run start again from one.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        timerCount = 0;
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        cancelTimer();
    }

    /**
     * 显示打开网络的提示
     *
     * @param number   超时时间
     */
    protected void showOpenNetToast(final int msgResId, final int number) {
        // Counts ticks every 3000 ms, starting at once. With number 10, ticks 1 to 9 at 0 to 24 s
        // post what 3 and show the toast, and tick 10 at 27 s posts what 2, which stops the timer
        // and opens the settings dialog. The runnable is created only on the first call, so the
        // msgResId and number captured then stay in use for later calls.
        initTimer();
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    timerCount++;
                    Message msg = handler.obtainMessage();
                    if (timerCount >= number) {
                        msg.what = 2;
                    } else {
                        msg.what = 3;
                        msg.arg1 = msgResId;
                        handler.postDelayed(this, 3000);
                    }
                    handler.sendMessage(msg);
                }
            };
        }
        handler.postDelayed(runnable, 0);
    }

    /**
     * 打开网络设置
     */
    protected void openNetSetting() {
        Intent intent;
        // API levels above 10 use the public wireless settings action; older ones start the
        // settings component directly.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

    /**
     * Show AlertDialog with remind.
     *
     * @param alertInfo each interface's prompt information
     */
    public void showAlertDialog(final String tips, final String alertInfo, final String btn1, final String btn2, final DialogClickListener dialogClickListener) {
        // Nothing is shown for a finishing activity. The dialog cannot be cancelled by the back
        // key or an outside touch, so the user must press a button.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(alertInfo);
        builder.setTitle(tips);
        builder.setCancelable(false);
        // Both buttons are added only when btn1 is non-empty. The listener receives 0 for the
        // positive button and 1 for the negative one, whatever the platform's own which value is.
        if (!TextUtils.isEmpty(btn1)) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Sets the private mShowing flag in the dialog's superclass to true by
                        // reflection before calling the listener; if the field can't be set, the
                        // error is printed and the listener still runs.
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialogClickListener.onClick(dialog,0);
                }
            });
        }

        if (!TextUtils.isEmpty(btn1)) {
            builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialogClickListener.onClick(dialog,1);
                }
            });
        }


        // On API 17 and above the dialog is built and shown directly; below that it is posted to
        // the UI thread. Either way it is bound for finish() and unbound when it is dismissed.
        if (Build.VERSION.SDK_INT >= 17) {
            final Dialog dialog = builder.create();
            bindDialog(dialog);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    unBindDialog(dialog);
                }
            });
            dialog.show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = builder.create();
                    bindDialog(dialog);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            unBindDialog(dialog);
                        }
                    });
                    dialog.show();

                }
            });
        }
    }


    public void showAlertDialog(final int title, final int msg, final int btn1, final int btn2, final DialogClickListener dialogClickListener) {
        // A negative id such as -1 becomes "", so a btn1 of -1 yields a dialog with no buttons.
        showAlertDialog(getString(title), getString(msg), btn1>-1?getString(btn1):"", btn2>-1?getString(btn2):"", dialogClickListener);
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * Optional callbacks for the two places where the user backs out: the network dialog and the
     * app settings page.
     */
    public  interface CancelCallback {


        /**
         * 用户取消
         */
        void cancelCallback();

        /**
         * 取消打开应用权限设置
         */
        void cancelOpenSetting();

    }

    private List<Dialog> dialogs;

    /**
     * The method lock guards lazy creation of the list; the list's own lock guards adds, removes
     * and walks.
     */
    public synchronized void bindDialog(final Dialog dialog) {
        if (dialogs == null) {
            dialogs = new ArrayList<Dialog>();
        }
        synchronized (dialogs) {
            dialogs.add(dialog);
        }
    }

    public void unBindDialog(final Dialog dialog) {
        if (dialogs == null) {
            return;
        }
        synchronized (dialogs) {
            dialogs.remove(dialog);
        }
    }

    private void dismissDialogs() {
        if (dialogs == null) {
            return;
        }
        synchronized (dialogs) {
            // A copy is walked: dismissing a BaseDialog unbinds it from this list.
            Iterator<Dialog> it = new ArrayList<Dialog>(dialogs).iterator();
            while (it.hasNext()) {
                Dialog dialog = it.next();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // The list is cleared after the walk, including dialogs that were not showing.
            dialogs.clear();
        }
    }

    private void onStopedToDialogs() {
        if (dialogs == null) {
            return;
        }
        synchronized (dialogs) {
            // Walks the live list under its lock; only showing BaseDialog instances are told
            // onResumeCheck.
            Iterator<Dialog> it = dialogs.iterator();
            while (it.hasNext()) {
                Dialog dialog = it.next();
                if (dialog.isShowing() && dialog instanceof BaseDialog) {
                    ((BaseDialog) dialog).onResumeCheck();
                }
            }
        }
    }


}
