/*
 * Base dialog that gives subclasses toast and loading-indicator helpers, activity launching and a
 * network-check flow. The network parts all go through getNetInfo, which returns null here, so
 * netUnable, polling and presenter cleanup do nothing until a subclass returns a presenter. When
 * the user agrees to open settings, pollNetwork rechecks the presenter on a Handler and ends
 * either in onNetRestored or in a settings prompt from the owning CoreActivity. show and dismiss
 * register and unregister the dialog with whichever CoreActivity RuntimeData reports as current,
 * and a flag keeps dismiss from running twice.
 */
package com.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;

import com.app.activity.CoreActivity;
import com.app.core.R;
import com.app.presenter.BasePresenter;
import com.app.listener.DialogClickListener;
import com.app.util.ToastManager;
import com.app.model.RuntimeData;
import com.app.model.form.Form;

/**
 * 基础的对话框
 */

public class BaseDialog extends Dialog {

    // 异步处理器
    private Handler handler = null;

    // 重试的任务
    private Runnable retryTask = null;

    // 当前重试的次数
    private int retryCount = 0;

    // 是否显示弹出的 Alert
    private boolean showNetAlert = true;

    // 是否已经 Dismiss 的对话框
    private boolean dismissed = false;

    // 启动当前的对话框的活动页
    private CoreActivity activity = null;

    /**
     * Theme id 0 makes Dialog use the default dialog theme resolved from the context.
     */
    public BaseDialog(Context context) {
        this(context, 0);
    }

    /**
     * The context is kept as the owning activity only when it is a CoreActivity; otherwise
     * showAlert shows nothing and loading dialogs skip the isFinishing check. getNetInfo is called
     * here, during construction, so an override runs before the subclass's own field initializers
     * and sees those fields unset.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // 将当前的 Context 转换成活动页
        if (context instanceof CoreActivity) {
            this.activity = (CoreActivity) context;
        }
        // 获取网络的信息
        getNetInfo();
    }

    /**
     * 获取当前链接的网络信息
     * @return 获取当前请求的接口
     */
    protected BasePresenter getNetInfo() {
        // Hook for subclasses; the null default turns the network checks off.
        return null;
    }

    /**
     * 弹出一个提示消息
     * @param resId 资源的id
     */
    public void showToast(int resId) {
        // Resolves the string resource and shows it through the centered toast path.
        showToast(getContext().getResources().getString(resId));
    }

    /**
     * 弹出一个提示
     * @param msg  显示的消息
     */
    public void showToast(String msg) {
        // Passes -1 for both offsets, and ToastManager receives them unchanged.
        showCenterToast(msg, -1, -1);
    }

    /**
     * 弹出一个位于屏幕中央位置层叠显示的消息提示
     *
     * @param msg           消息的内容
     * @param xOffsetPixel  位置的偏移(x轴),单位是像素
     * @param yOffsetPixel  位置的偏移(y轴),单位是像素
     */
    protected void showCenterToast(String msg, int xOffsetPixel, int yOffsetPixel) {
        // Shows the message in the toast_msg layout at screen center with the given pixel offsets,
        // leaving display to the ToastManager singleton.
        ToastManager.getInstance().show(getContext(), msg,  R.layout.toast_msg,
                R.id.txt_toast_message,
                Gravity.CENTER, xOffsetPixel, yOffsetPixel);
    }

    /**
     * 当前的网络不可用，进行提示
     */
    public void netUnable() {
        // Nothing happens without a presenter or when it reports the network as available;
        // otherwise the loading indicator is closed before the alert appears.
        BasePresenter info = getNetInfo();
        if (info == null) {
            return;
        }
        if (info.isNetAvailable()) {
            // 可用
            return;
        }
        // 网络不可用，提示更改
        hideProgress();
        // No alert is shown when the dialog was not built with a CoreActivity context.
        showAlert(R.string.dialog_title_err_net, R.string.net_unable_prompt,
                R.string.net_unable_open_netsetting, R.string.btn_open_net_cancel,
                new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Index 0 opens network settings through the presenter and then starts
                        // polling, checking up to 10 times before falling back to the settings
                        // prompt.
                        if (which == 0) {
                            // 打开网络设置
                            getNetInfo().openNetSetting();
                            pollNetwork(R.string.net_unable_opening_net, 10);
                        }
                    }
                }
        );
    }

    /**
     * 当前的网络不可用，进行提示
     */
    public void netUnablePrompt() {
        hideProgress();
        showToast(R.string.net_unable_prompt);
    }

    /**
     * 隐藏加载状态提示框
     */
    public void hideProgress() {
        com.maning.mndialoglibrary.MProgressDialog.dismissProgress();
    }

    /**
     * 轮询网络
     *
     * @param resId         当前的消息资源的ID
     * @param retrytimes    尝试的次数
     */
    protected void pollNetwork(final int resId, final int retrytimes) {
        // Cancels any pending check and zeroes the count before scheduling, so calling this again
        // restarts the count instead of running two loops.
        startPolling();
        if (retryTask == null) {
            // The task is created once and reused; it reschedules itself every 1200 ms while the
            // network is down. With retrytimes 10 the checks run at 0, 1.2, and so on up to 10.8
            // seconds, and the tenth failure stops polling, closes the toast and prompts for
            // settings.
            retryTask = new Runnable() {
                @Override
                public void run() {
                    BasePresenter info = getNetInfo();
                    if (info == null) {
                        return;
                    }
                    if (info.isNetAvailable()) {
                        // Polling stops before the success toast, and subclasses then react
                        // through onNetRestored.
                        stopPolling();
                        showToast(R.string.net_unable_open_net_success);
                        onNetRestored();
                    } else {
                        retryCount++;
                        if (retryCount >= retrytimes) {
                            stopPolling();
                            dismissLoading();
                            promptNetSettings();
                        } else {
                            showToast(resId);
                            handler.postDelayed(this, 1200);
                        }
                    }
                }
            };
        }
        // Delay 0 runs the first check on the next pass of the handler's looper rather than
        // inline.
        handler.postDelayed(retryTask, 0);
    }

    /**
     * 关闭当前的消息提示
     */
    protected void dismissLoading() {
        // Cancels whatever toast ToastManager is showing, such as the last polling message.
        ToastManager.getInstance().cancel();
    }

    /**
     * 弹出一个对话框提示自己去连接网络
     */
    private void promptNetSettings() {
        // Skipped when the dialog has already left the screen or alerts are turned off; the alert
        // itself is shown by the owning CoreActivity.
        if (!isShowing()) {
            return;
        }
        if (!showNetAlert) {
            return;
        }
        activity.showAlertDialog(R.string.dialog_title_err_net, R.string.net_unable_prompt,
                R.string.net_unable_open_netsetting, R.string.btn_open_net_cancel,
                new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Index 0 opens the system wireless settings directly rather than through
                        // the presenter.
                        if (which == 0) {
                            // 打开网络设置
                            openWirelessSettings();
                        }
                    }
                }
        );
    }

    /**
     * 打开系统的网络设置
     */
    protected void openWirelessSettings() {
        Intent intent;
        // API levels above 10 use the standard wireless-settings action; older releases name the
        // settings app's WirelessSettings component explicitly.
        if (Build.VERSION.SDK_INT > 10) {
            // 3.0以上直接打开无线设置界面
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        getContext().startActivity(intent);
    }

    /**
     * 网络已恢复时，给子类一个回调
     */
    protected void onNetRestored() {

    }

    /**
     * 停止轮循
     */
    private void stopPolling() {
        // Works even if polling never started, since handler and task may both still be null; the
        // count is reset in every case.
        if (handler != null && retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
        retryCount = 0;
    }

    /**
     * 开始轮循
     */
    private void startPolling() {
        // The Handler is created lazily on the first poll and bound to the Looper of the calling
        // thread, so polling must start from a thread with a Looper, normally the main thread.
        stopPolling();
        if (handler == null) {
            handler = new Handler();
        }
    }

    /**
     * 在状态条提示用户数据请求完成
     */
    public void requestDataFinish() {
        hideProgress();
    }

    /**
     * 在状态条提示用户数据请求失败
     *
     * @param error         当前网络请求出现的异常的消息内容
     */
    public void requestDataFail(String error) {
        // The indicator is always hidden; a null or empty error adds no toast.
        hideProgress();
        if (!TextUtils.isEmpty(error)) {
            showToast(error);
        }
    }

    /**
     * 显示加载状态提示框
     *
     * @param resId         当前加载框显示的消息
     */
    public void showLoadingRes(int resId) {
        // Goes through showLoading, so touching outside does not close the indicator.
        showLoading(getContext().getString(resId));
    }

    /**
     * 显示加载状态提示框
     *
     * @param message               当前加载框显示的消息
     * @param isShowCancelBtn       是否可以取消对话框
     * @param isShowTxtView         是否显示的是一行文字的
     */
    public void showProgress(int message, boolean isShowCancelBtn, boolean isShowTxtView) {
        // Both int overloads resolve the resource and call showLoadingDialog; the first boolean
        // decides whether touching outside closes the indicator.
        showLoadingDialog(getContext().getString(message), isShowCancelBtn);
    }

    /**
     * 显示加载状态提示框
     *
     * @param message               当前加载框显示的消息
     * @param isShowCancelBtn       是否可以取消对话框
     */
    public void showProgress(int message, boolean isShowCancelBtn) {
        showLoadingDialog(getContext().getString(message), isShowCancelBtn);
    }

    /**
     * 显示加载状态提示框
     *
     */
    public void showProgress() {
        // An empty message takes the plain-spinner path in showLoadingDialog, where the cancel
        // flag has no effect.
        showLoadingDialog("",true);
    }

    /**
     * 显示加载状态提示框
     *
     * @param msg       当前加载框显示的消息
     */
    public void showLoading(String msg) {
        showLoadingDialog(msg, false);
    }

    /**
     * 显示加载状态提示框
     *
     * @param msg                   当前加载框显示的消息
     * @param isShowCancelBtn       是否可以取消对话框
     */
    public void showLoadingDialog(String msg, boolean isShowCancelBtn) {
        // Does nothing while the owning activity is finishing; with no owning CoreActivity the
        // check is skipped. An empty message shows the library's default spinner; otherwise a
        // config with isCanceledOnTouchOutside taken from isShowCancelBtn is used.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(msg)){
            com.maning.mndialoglibrary.MProgressDialog.showProgress(getContext());
        } else {
            com.maning.mndialoglibrary.config.MDialogConfig mnLoadingDialog= new com.maning.mndialoglibrary.config.MDialogConfig.Builder()
                    .isCanceledOnTouchOutside(isShowCancelBtn)
                    .build();
            com.maning.mndialoglibrary.MProgressDialog.showProgress(getContext(),msg,mnLoadingDialog);
        }
    }

    /**
     * 启动Activity
     *
     * @param cls               需要启动的界面
     * @param flags             打开的额外的信息
     */
    public void launchActivity(Class<? extends Activity> cls, int flags) {
        // Delegates with no form; pass -1 as flags to leave the intent's flags unset.
        launchActivityWithForm(cls, null, flags);
    }

    /**
     * 启动Activity,并且传递表单的参数
     *
     * @param cls           需要打开的界面
     * @param form          需要传递的表单参数
     * @param flags         配置信息
     */
    public void launchActivityWithForm(Class<? extends Activity> cls, Form form, int flags) {
        Intent intent = new Intent();
        // Only values above -1 are applied, so -1 keeps the intent's default flags.
        if (flags > -1) {
            intent.setFlags(flags);
        }
        intent.setClass(getContext(), cls);
        if (form != null) {
            Bundle bundle = new Bundle();
            // The form travels as a Serializable under the key param, which the started activity
            // must read.
            bundle.putSerializable("param", form);
            intent.putExtras(bundle);
        }
        getContext().startActivity(intent);
    }

    /**
     * Passes one string under the key str; a null or empty param sends no extras, and no flags are
     * set here.
     */
    public void launchActivityWithParam(Class<? extends Activity> cls, String param) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(param)) {
            Bundle bundle = new Bundle();
            bundle.putString("str", param);
            intent.putExtras(bundle);
        }
        intent.setClass(getContext(), cls);
        getContext().startActivity(intent);
    }

    public void onResumeCheck() {

    }

    @Override
    public void onDetachedFromWindow() {
        // Stops any pending network check once the dialog leaves the window and lets the presenter
        // release itself; without the stop, the Handler would keep running the retry task after
        // the dialog is gone.
        super.onDetachedFromWindow();
        stopPolling();
        if (getNetInfo() != null) {
            getNetInfo().onDestroy();
        }
    }

    @Override
    public synchronized void dismiss() {
        // The dismissed flag turns repeated dismiss calls into no-ops until the next show.
        if (dismissed) {
            return;
        }
        // Unbinds from the activity RuntimeData reports as current, which need not be the
        // constructor's activity.
        AppCompatActivity activity = RuntimeData.getInstance().getCurrentActivity();
        if (activity instanceof CoreActivity) {
            ((CoreActivity) activity).unBindDialog(this);
        }
        // Exceptions from Dialog.dismiss are printed and swallowed, and the dialog is still marked
        // dismissed.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissed = true;
    }

    @Override
    public synchronized void show() {
        // Clears the dismissed flag after showing so the next dismiss runs, then registers with
        // the current CoreActivity.
        super.show();
        dismissed = false;
        AppCompatActivity activity = RuntimeData.getInstance().getCurrentActivity();
        if (activity instanceof CoreActivity) {
            ((CoreActivity) activity).bindDialog(this);
        }
    }

    /**
     * Returns false and shows nothing when no CoreActivity owns this dialog; returns true once the
     * request is handed to the activity.
     */
    public boolean showAlert(int title, int msg, int ok, int cancel, DialogClickListener listener) {
        if (activity == null) {
            return false;
        }
        activity.showAlertDialog(title, msg, ok, cancel, listener);
        return true;
    }
}
