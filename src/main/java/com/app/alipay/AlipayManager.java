package com.app.alipay;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.PayManager;
import com.app.model.form.PayForm;
import com.app.model.protocol.PaymentsP;
import com.app.util.MLog;
import com.example.wxpay.R;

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
    private static final String RESULT_UNPAID = "4000";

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
                AlipayManager.this.payment = payments;
                stopProcess();
                if (payments == null) {
                    payForm.showTip = true;
                    fail();
                } else if (payments.isErrorNone()) {
                    onPayResult(payments, requestSdkPay(payments));
                }
            }
        });
        return true;
    }

    /**
     * 本版本没有集成支付宝SDK，不会发起付款，订单保持未支付
     */
    private String requestSdkPay(PaymentsP payments) {
        MLog.i("alipay", "支付宝SDK不可用 payment_id:" + payments.getPayment_id());
        return RESULT_UNPAID;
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
