/*
 * Runs a payment in two steps. First it loads the payment order from form.url. Then it hands the
 * order string to PayTask on a worker thread and maps the returned status to success, cancel or
 * fail on the main executor. pay returns true at once; the outcome arrives later through the
 * PayManager callbacks, whose tips use the shared wxpay strings.
 */
package com.app.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.executor.ExecutorManager;
import com.app.model.PayManager;
import com.app.model.form.PayForm;
import com.app.model.protocol.PaymentsP;
import com.app.util.MLog;
import com.example.wxpay.R;

import java.util.Map;

/**
 * 支付宝支付
 *
 */
public class AlipayManager extends PayManager {

    /**
     * 支付宝支付结果码：9000成功，6001用户取消，4000订单支付失败
     */
    private static final String RESULT_SUCCESS = "9000";
    private static final String RESULT_CANCEL = "6001";

    private static AlipayManager instance = null;

    public static AlipayManager getInstance() {
        if (instance == null) {
            instance = new AlipayManager();
        }
        return instance;
    }

    private AlipayManager() {

    }

    @Override
    public boolean pay(final PayForm form) {
        super.pay(form);

        appController.getSettingsApi().loadPayments(form.url, new DataCallback<PaymentsP>() {
            @Override
            public void dataCallback(PaymentsP payments) {
                handlePayments(payments);
            }

            public void handlePayments(PaymentsP payments) {
                // The order is stored first so later steps can read it. stopProcess runs before
                // the branch, so the progress ends in all three outcomes.
                AlipayManager.this.payment = payments;
                stopProcess();
                if (payments == null) {
                    // Only a null response sets payForm.showTip before failing; a response with an
                    // error code fails without touching it.
                    payForm.showTip = true;
                    fail();
                } else if (payments.isErrorNone()) {
                    requestSdkPay(payments);
                } else {
                    fail();
                }
            }
        });
        return true;
    }

    /**
     * 支付宝SDK的付款会阻塞，在子线程发起，结果回到主线程处理
     */
    private void requestSdkPay(final PaymentsP payments) {
        // Read on the calling thread, so the worker uses the activity that was current when the
        // order arrived.
        final Activity activity = currentActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the SDK's payment flow returns, which is why this runs on its
                // own thread.
                Map<String, String> result = new PayTask(activity).payV2(payments.getOrder_str(), true);
                // Only resultStatus is read. A missing key gives null, which matches neither code
                // and so ends in fail().
                final String resultStatus = result.get("resultStatus");
                // Posted back so success, cancel, fail and their toasts run on the main thread.
                ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(payments, resultStatus);
                    }
                });
            }
        }).start();
    }

    private void onPayResult(PaymentsP payments, String resultStatus) {
        MLog.i("alipay", "resultStatus:" + resultStatus);
        if (RESULT_SUCCESS.equals(resultStatus)) {
            success();
        } else if (RESULT_CANCEL.equals(resultStatus)) {
            reportError(payments, resultStatus);
            cancel();
        } else {
            reportError(payments, resultStatus);
            fail();
        }
    }

    private void reportError(PaymentsP payments, String resultStatus) {
        // The status is sent both as the code and inside the message; for example, 4000 becomes
        // "resultStatus=4000".
        AppController.getRegionApi().reportPaymentError("alipay_sdk", payments.getPayment_id(), resultStatus, "resultStatus=" + resultStatus, null);
    }

    @Override
    public void showCancelTip() {
        showToast(R.string.wxpay_cancel);
    }

    @Override
    public void showFailTip() {
        showToast(R.string.wxpay_fail);
    }

    @Override
    public void showSuccessTip() {
        showToast(R.string.wxpay_success);
    }

    @Override
    public void startProcess() {
        startProcess(R.string.wxpay_process);
    }
}
