/*
 * Starts a WeChat payment and handles its result. pay() fetches signed payment parameters from the
 * form's URL, copies them into a PayReq and sends it through the WeChat SDK. onResp() then maps
 * the SDK's reply onto the inherited success(), cancel() or fail() calls; the singleton is
 * registered as that SDK event handler in initWxApi(). pay() caches the app id and payment id in
 * settings, and reportError() reads that payment id back, so each error report carries the id of
 * the last payment whose parameters loaded without error.
 */
package com.app.wxpay;

import android.app.Activity;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.PayManager;
import com.app.model.form.PayForm;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.bean.PaymentErrorB;
import com.app.util.MLog;
import com.example.wxpay.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 *
 */
public class WxPayManager extends PayManager implements IWXAPIEventHandler {

    /**
     * Created lazily by the first getInstance() call and held in a static field, so the wxApi
     * handle and inherited payment state carry over between payments.
     */
    private static WxPayManager instance = null;

    public static WxPayManager getInstance() {
        if (instance == null) {
            instance = new WxPayManager();
        }
        return instance;
    }

    private WxPayManager() {

    }


    /**
     * Replaced by every initWxApi() call, which happens once for each payment whose parameters
     * loaded without error.
     */
    private IWXAPI wxApi = null;
    /**
     * Always returns true, whatever the callback decides; the outcome is reported through fail(),
     * or through onResp() for a request handed to the SDK.
     */
    @Override
    public boolean pay(final PayForm form) {
        super.pay(form);

        appController.getSettingsApi().loadPayments(form.url, new DataCallback() {
            @Override
            public void dataCallback(Object t) {
                PaymentsP payments = (PaymentsP) t;
                handlePayments(payments);
            }

            public void handlePayments(PaymentsP payments) {
                // Assigned even when null, so the field never keeps an earlier attempt's
                // parameters.
                WxPayManager.this.payment = payments;
                // With no response at all, showTip is set on the form before fail(); an error
                // response (the else branch) calls fail() without touching it.
                if (payments == null) {
                    payForm.showTip = true;
                    fail();
                } else if (payments.isErrorNone()) {
                    // Every field is copied as received from the server, signature included;
                    // nothing is computed locally.
                    PayReq req = new PayReq();
                    req.appId = payments.getAppid();
                    req.nonceStr = payments.getNoncestr();
                    req.packageValue = payments.getPackage_value();
                    req.sign = payments.getSign();
                    req.partnerId = payments.getPartnerid();
                    req.prepayId = payments.getPrepayid();
                    req.timeStamp = payments.getTimestamp();


                    // The SDK handle is rebuilt and registered with this payment's own app id just
                    // before sending.
                    initWxApi(currentActivity, payments.getAppid());
                    // checkArgs() is only logged; sendReq() is called even when it returns false.
                    boolean isArgs = req.checkArgs();
                    boolean isReq = wxApi.sendReq(req);

                    MLog.i("trace", "" + payments.toString());
                    MLog.i("trace", "发起微信支付:" + isReq + " isArgs:" + isArgs);

                    // Saved before the payment's outcome is known; reportError() later reads
                    // wxpay_paymentid back for its report.
                    appController.putSetting("wxpay_appid", req.appId);
                    appController.putSetting("wxpay_paymentid", payments.getPayment_id());
                    if (isReq) {
                        MLog.e("", "send");
                    }
                } else {
                    fail();
                }
            }
        });
        return true;
    }


    /**
     * Creates a fresh IWXAPI, registers the app id and hands the activity's intent to this
     * handler. Then, if the app is installed and its API level meets the payment threshold,
     * records "wxpay" in the app config's sdks list.
     */
    public void initWxApi(Activity activity, String appid) {
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        wxApi.registerApp(appid);
        wxApi.handleIntent(activity.getIntent(), this);

        boolean wxIsinstalled = wxApi.isWXAppInstalled();
        if (wxIsinstalled) {
            // lowest WeChat API level that supports payment
            int wxSdkVersion = wxApi.getWXAppSupportAPI();
            if (wxSdkVersion >= 570425345) {
                // An empty list becomes "wxpay"; otherwise ",wxpay" is appended unless that
                // substring is already present, e.g. "a" becomes "a,wxpay" while "a,wxpay" stays
                // as it is.
                if (TextUtils.isEmpty(appController.getAppConfig2().sdks)) {
                    appController.getAppConfig2().sdks = "wxpay";
                } else if (appController.getAppConfig2().sdks.indexOf(",wxpay") == -1) {
                    appController.getAppConfig2().sdks += ",wxpay";

                }
            }
        }
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     *
     * @param req
     */
    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     *
     * @param resp
     */
    @Override
    public void onResp(BaseResp resp) {
        MLog.e("wxpay", "onResp");

        // Fields are joined without separators; the string is used only for the log line below.
        String result = "";
        result += "resp.errStr " + resp.errStr + "";
        result += "resp.openId " + resp.openId + "";
        result += "resp.errCode " + resp.errCode + "";
        result += "resp.getType() " + resp.getType() + "";
        result += "resp.transaction " + resp.transaction + "";
        MLog.i("wxpay", "onResp" + result);

        // 5: response to a pay request
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {
                //resp success
                MLog.i("wxpay", "resp success");
                success();
            } else if (resp.errCode == -2) {// BaseResp.ErrCode.ERR_USER_CANCEL
                //resp cancel
                MLog.i("wxpay", "resp cancel");
                // A cancellation is still filed as an error report (code -2) before cancel() runs.
                reportError(resp.errCode);
                cancel();
            } else {
                //resp fail
                MLog.i("wxpay", "resp fail 1");
                reportError(resp.errCode);
                fail();
            }
        } else {
            //resp fail
            MLog.i("wxpay", "resp fail 2");
            // A response of any other type counts as a failure and is reported with -9999, which
            // reportError() maps to report number "-1000".
            reportError(-9999);
            fail();
        }
    }

    /**
     * The three tip methods and startProcess() pass this manager's string resources to the
     * inherited showToast() and startProcess() helpers.
     */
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

    /**
     * Builds a PaymentErrorB from an SDK error code and sends it, with the cached payment id and a
     * report number, to the region API under the "wxpay_sdk" tag.
     */
    private void reportError(int errorCode) {
        PaymentErrorB paymentErrorB = new PaymentErrorB();
        String no = "";
        paymentErrorB.error_code = "" + errorCode;
        // Only -1, -2 and -3 keep their own report number; -4, -5 and -9999 share "-1000", and any
        // other code is sent as error_code "-10000" with number "-1000", e.g. -6 gives ("-10000",
        // "-1000").
        switch (errorCode) {
            case -1:
                paymentErrorB.error_string = "开发参数配置错误";
                no = "-1";
                break;
            case -2:
                paymentErrorB.error_string = "用户取消支付";
                no = "-2";
                break;
            case -3:
                paymentErrorB.error_string = "";
                no = "-3";
                break;
            case -4:
                paymentErrorB.error_string = "";
                no = "-1000";
                break;
            case -5:
                paymentErrorB.error_string = "";
                no = "-1000";
                break;
            case -9999:
                paymentErrorB.error_string = "";
                no = "-1000";
                break;
            default:
                paymentErrorB.error_code = "-10000";
                paymentErrorB.error_string = "";
                no = "-1000";
                break;
        }
        MLog.i("pay ", paymentErrorB.toString());
        // Reads back the id that pay() stored and turns it into text.
        String paymentId = "" + appController.loadCachedValue("wxpay_paymentid", true) + "";
        AppController.getRegionApi().reportPaymentError("wxpay_sdk", paymentId, no, paymentErrorB.toString(), null);

    }
}
