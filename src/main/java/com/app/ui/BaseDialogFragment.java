/*
 * Base dialog fragment giving subclasses toast, progress and network-failure handling plus
 * Activity launch helpers. Subclasses supply the presenter by overriding getPresenter, which
 * returns null here, so netUnable and the polling task do nothing until it is overridden. When the
 * network is down, netUnable asks to open it. Accepting starts pollNetworkStatus, which rechecks
 * the presenter on a Handler every 1.2 seconds, showing a toast each time. It stops when the
 * network returns, which calls onNetworkRestored, or when the retry limit is hit, which offers the
 * system wireless settings. onDestroy stops polling and destroys the presenter.
 */
package com.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;

import com.app.core.R;
import com.app.model.form.Form;
import com.app.presenter.BasePresenter;
import com.app.listener.DialogClickListener;
import com.app.util.ToastManager;
import com.maning.mndialoglibrary.MProgressDialog;

/**
 * <div class="Fragment_info">
 *     公用的方法性的东西
 * </div>
 */

@SuppressLint("ValidFragment")
public class BaseDialogFragment extends DialogFragment{
    /**
     * Created lazily in resetPolling, so it is bound to the looper of the thread that first polls.
     * It stays null until then, which stopPolling allows for.
     */
    private Handler handler = null;
    /**
     * Built once and then reused, so it keeps the stringID and maxRetries captured on the first
     * pollNetworkStatus call; later calls only restart it.
     */
    private Runnable pollTask = null;
    /**
     * When false, showConfirmDialog returns without showing anything.
     */
    private boolean dialogEnabled = true;

	public BaseDialogFragment() {
		super();
        BasePresenter presenter = getPresenter();
	}

    //数数吧
    private int retryCount = 0;

    //get 方法区
	protected BasePresenter getPresenter(){
		return null;
	}

    //*************显示一些东西************
    public void showToast(int resid)
    {
        showToast(getContext().getResources().getString(resid));
    }

    public void showToast(String message)
    {
        showCustomToast(message,-1,-1);
    }

    protected void showCustomToast(String message, int xOffset, int yOffset) {
        ToastManager.getInstance().show(getContext(), message , R.layout.toast_msg,
                R.id.txt_toast_message ,Gravity.CENTER, xOffset, yOffset);
    }

    /** **************************************************************
     * onNetUnable处理
     * *****************************************************************/
    public void  netUnable(){
        BasePresenter presenter = getPresenter();
        if(presenter==null) return;

        // The dialog appears only when a presenter exists and reports no network.
        if (presenter.isNetAvailable()) return;

        hideProgress();

        showConfirmDialog(R.string.dialog_title_err_net, R.string.net_unable,
                R.string.btn_open_net, R.string.btn_open_net_cancel,
                getContext(), new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 0 is the positive button, as mapped by showConfirmDialog.
                        if (which == 0) {
                            BasePresenter presenter = getPresenter();

                            presenter.openNetSetting();//open network
                            // With 10 retries the first check runs at once and the rest follow
                            // every 1200 ms. Checks 1 to 9 failing each show the toast; the 10th
                            // failure, at about 10.8 s, brings the settings dialog.
                            pollNetworkStatus(R.string.net_unable_opening_net,10);//轮询是否开启了网络
                        }
                    }
                });
    }


    public void hideProgress(){

        MProgressDialog.dismissProgress();
    }


	public void showProgress() {
		showProgressDialog("", true,false);
	}

    public void showProgress(int resid,boolean cancelAble,boolean isForce) {
        showProgressDialog(getString(resid), cancelAble,isForce);
    }


    public void showProgressDialog(String msg,boolean cancelAble,boolean isForce){
        // Null or empty text shows the library's plain spinner. Otherwise cancelAble decides
        // whether a touch outside dismisses it; isForce has no effect here.
        if(TextUtils.isEmpty(msg) ){
			MProgressDialog.showProgress(getContext());
		}else{
			
			com.maning.mndialoglibrary.config.MDialogConfig mnDialogHUDParams = new com.maning.mndialoglibrary.config.MDialogConfig.Builder().isCanceledOnTouchOutside(cancelAble).build();
			MProgressDialog.showProgress(getContext(), msg, mnDialogHUDParams);
		}
	}


    protected void pollNetworkStatus(final int stringID, final int maxRetries){

        // Removes any queued run and zeroes the count first, so repeated calls do not leave two
        // polling chains running.
        resetPolling();


        if (pollTask == null) {
            pollTask = new Runnable() {
                @Override
                public void run() {

                    BasePresenter presenter = getPresenter();
                    // With no presenter the task returns without reposting, so polling ends
                    // quietly.
                    if(presenter == null) return;


                    if (presenter.isNetAvailable()) {
                        // Stops first so the count is back to 0 before the success callbacks run.
                        stopPolling();

                        showToast(R.string.net_unable_open_net_success);
                        onNetworkRestored();//网络恢复后回调

                    } else {
                        retryCount++;
                        if (retryCount >= maxRetries ) {
                            stopPolling();
                            // Cancels the last progress toast so it does not sit over the dialog.
                            dismissPendingToast();
                            showConfirmDialog(R.string.dialog_title_err_net, R.string.net_unable_prompt,
                                    R.string.net_unable_open_netsetting, R.string.btn_open_net_cancel,
                                    getContext(), new DialogClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (which == 0) {
                                                openNetworkSettings();
                                            }
                                        }
                                    });

                        }else{
                            showToast(stringID);
                            // Reposting itself is what makes the loop; each failed check schedules
                            // the next one 1.2 s later.
                            handler.postDelayed(this, 1200);
                        }
                    }
                }
            };
        }

        // A delay of 0 runs the first check on the handler's next message pass, not synchronously
        // inside this call.
        handler.postDelayed(pollTask, 0);
    }


    //直接操作设置
    protected void openNetworkSettings() {

        Intent intent = null;
        // API level 11 and above use the public wireless-settings action; older levels name the
        // settings app's component directly.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        getContext().startActivity(intent);//直接进入手机中的wireless设置界面

    }


    /**
     * Hook for subclasses, empty by default; it runs on the polling handler's thread after a
     * successful check.
     */
    protected void onNetworkRestored() {
    }

    private void stopPolling(){

        if(handler!=null && pollTask!=null){
            handler.removeCallbacks(pollTask);
        }

        retryCount = 0;
    }

    private void resetPolling() {

        stopPolling();

        if (handler == null) {
            // Handler() binds to the calling thread's looper and throws if that thread has none,
            // so polling must start on a looper thread.
            handler = new Handler();
        }
    }

    protected void dismissPendingToast(){
        ToastManager.getInstance().cancel();
    }

    /** 确认对话框,确定回调0,取消回调1
     * **/
    private void showConfirmDialog(int title,int message,
                                   int positiveResID, int negativeResID,
                                   Context context, final DialogClickListener netListener) {

        if (!dialogEnabled) return;

        AlertDialog.Builder _builder = new AlertDialog.Builder(context);
        _builder.setMessage(message);
        _builder.setTitle(title);
        // Not cancelable, so back or an outside touch cannot close it; only a button can.
        _builder.setCancelable(false);
        _builder.setPositiveButton(positiveResID,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {

                            // The positive button reports 0 and any exception from the listener is
                            // caught and printed. The negative button reports 1 with no catch.
                            netListener.onClick(dialog,0);
                        }
                        catch (Exception _ex) {
                            _ex.printStackTrace();
                        }
                    }
                });
        _builder.setNegativeButton(negativeResID, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                netListener.onClick(dialog,1);
            }
        });
        AlertDialog alert = _builder.create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        alert.show();
    }

    //2. 网络不可用
	public void netUnablePrompt() {
		hideProgress();
        showToast(R.string.net_unable_prompt);

    }

    //3. 请求失败,有message时展示
	public void requestDataFail(String message) {
		hideProgress();
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
	}

    //6. 请求执行完成
    public void requestDataFinish() {

        hideProgress();
    }

    public void showProgress(int resid,boolean isForce) {
        // The isForce argument becomes the cancelAble flag.
        showProgressDialog(getContext().getString(resid), isForce,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the queued poll so it cannot fire after the fragment is destroyed.
        stopPolling();

        BasePresenter presenter = getPresenter();
        if(presenter!=null)presenter.onDestroy();
    }


    //**********************fragment control scope(可在子类调用所有方法)************
        /**
         * 通过类名启动Activity
         *
         * @param pClass
         */
        public void openActivity(Class<? extends Activity> pClass) {

            // -1 means no intent flags are set.
            openActivity(pClass, -1);
        }

        public void openActivity(Class<? extends Activity> pClass, int flag) {

            openActivityWithForm(pClass, null, flag);

        }


        public void openActivityWithString(Class<? extends Activity> pClass,String value) {

            Intent intent = new Intent();

            if(!TextUtils.isEmpty(value)){
                Bundle bundle = new Bundle();
                // The receiving Activity reads the text under the key "str".
                bundle.putString("str", value);
                intent.putExtras(bundle);
            }

            intent.setClass(getContext(), pClass);
            getContext().startActivity(intent);

        }


        public void openActivityWithForm(Class<? extends Activity> pClass,
                                     Form value, int intentFLg) {
            Intent intent = new Intent();
            // Only non-negative values are applied, so -1 keeps the intent's default flags.
            if (intentFLg > -1)
                intent.setFlags(intentFLg);

            intent.setClass(getContext(), pClass);
            if (value != null) {
                Bundle bundle = new Bundle();
                // The Form goes in as a Serializable under the key "param".
                bundle.putSerializable("param", value);
                intent.putExtras(bundle);
            }
            getContext().startActivity(intent);
        }
}
