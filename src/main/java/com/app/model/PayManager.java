/*
 * Base class for payment flows: pay runs the subclass's startProcess, records the form and looks
 * up the current activity, while success, fail and cancel report the outcome. Outcomes show tips
 * through subclass hooks when the form asks for them, write sdk_result into settings, and send
 * broadcasts that MainApi.handleIntentForm dispatches. Result broadcasts need payment, which
 * starts null and is not assigned in this class.
 */
package com.app.model;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.activity.CoreActivity;
import com.app.controller.BaseController;
import com.app.controller.MainApi;
import com.app.model.form.PayForm;
import com.app.model.form.WebForm;
import com.app.model.protocol.PaymentsP;

public abstract class PayManager {
    protected MainApi appController = null;
    protected CoreActivity currentActivity = null;
    protected PaymentsP payment = null;

    protected PayForm payForm = null;

    public PayManager() {
        appController = BaseController.getMainApi();
    }

    /**
     * Always returns false here. The form must be stored before any outcome method runs, because a
     * null payForm makes those methods skip the tips.
     */
    public boolean pay(PayForm payForm) {
        startProcess();
        this.payForm = payForm;
        setCurrentActivity();
        return false;
    }

    public void success() {
        if (payForm != null && payForm.showTip) {
            showSuccessTip();
        }
        appController.putSetting("sdk_result", "success");
        // The result page is broadcast only when payment carries a non-empty result URL, which is
        // passed through buildUrl first.
        if (payment != null && !TextUtils.isEmpty(payment.getResult_url())) {
            sendResultBroadcast();
        }
    }

    public void fail() {
        appController.removeSetting("wxpay_appid");
        if (payForm != null && payForm.showTip) {
            showFailTip();
        }
        if (payment != null && !TextUtils.isEmpty(payment.getResult_url())) {
            appController.putSetting("sdk_result", "success");
            sendResultBroadcast();
        }
    }

    public void cancel() {
        // The literal equals BroadcastAction.BROADCAST_ACTION_PAY_CANCEL, and the URL sent with it
        // is empty.
        sendBroadcast("", "action.pay.cancel");
    }

    protected void setCurrentActivity() {
        currentActivity = (CoreActivity) appController.getCurrentActivity2();
    }

    protected void startProcess(int content) {
        if (currentActivity != null) {
            currentActivity.showProgress(content);
        }
    }

    protected void stopProcess() {
        if (currentActivity != null) {
            currentActivity.hideProgress();
        }
    }

    protected void showToast(int resId) {
        // Uses currentActivity as the context, so setCurrentActivity must have run first.
        Toast.makeText(currentActivity, resId, Toast.LENGTH_LONG).show();
    }

    public abstract void startProcess();

    public abstract void showSuccessTip();

    public abstract void showFailTip();

    public abstract void showCancelTip();

    protected void sendResultBroadcast() {
        sendBroadcast(appController.buildUrl(payment.getResult_url()));
    }

    protected void webViewRefresh() {
        // Sends an empty URL on the web load action, unlike sendResultBroadcast, which sends a
        // built result address.
        sendBroadcast("");
    }

    private void sendBroadcast(String url) {
        Intent intent = new Intent();
        intent.setAction(BroadcastAction.BROADCAST_ACTION_WEB_LOAD);
        WebForm form = new WebForm();
        form.setUrl(url);
        appController.handleIntentForm(intent, form);
    }

    private void sendBroadcast(String url, String broadcastAction) {
        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        WebForm form = new WebForm();
        form.setUrl(url);
        appController.handleIntentForm(intent, form);
    }

}
