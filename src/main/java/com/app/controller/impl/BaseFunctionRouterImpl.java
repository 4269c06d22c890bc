/*
 * Provides shared behaviour for the app's function router. Login, update checks, payments, push
 * registration and database opening are delegated to the user, update and region APIs from
 * AppController and to the push, payment and DAO managers. UI for chats, gifts, notifications,
 * voice calls and tips is left abstract for subclasses. onServiceInit is the setup step: it sets
 * the API version, registers push handling and loads user info. Results of asynchronous calls
 * reach the caller through DataCallback or LoginCallback.
 */
package com.app.controller.impl;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONException;
import com.app.alipay.AlipayManager;
import com.app.callback.LoginCallback;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.WeexCallbackDataB;
import com.app.model.dao.DaoManager;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.form.PayForm;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.AskGift;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.SystemGuide;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.push.PushMessageHandler;
import com.app.util.ToastManager;
import com.app.util.MLog;
import com.app.wxpay.WxPayManager;
import com.auction.base.R;

public abstract class BaseFunctionRouterImpl extends AbstractUrlHandler {

    @Override
    public void onServiceInit() {
        // Sets the API version on the shared AppConfig before push registration and user-info
        // loading.
        getActivityController().getAppConfig2().api_version = "2.0";
        PushMessageHandler.getInstance().register();
        BaseRuntimeData.getInstance().initUserInfo();
    }

    @Override
    public void submitFeedback(DataCallback<GeneralResultP> callback) {
        AppController.getUserApi().updateProfile(callback);
    }

    @Override
    public void thirdPartyLogin(ThirdLogin thirdLogin, final String equipmentId, final LoginCallback callback) {
        AppController.getUserApi().loginWithThird(thirdLogin, new DataCallback<User>() {
            @Override
            public void dataCallback(User obj) {
                    onUserResult(obj);
            }

            public void onUserResult(final User user) {
                // A null user ends the flow silently: neither the callback nor a toast is reached.
                if(null == user){
                    return;
                }
                if (user.ERROR_NONE == user.getError()) {
                    MLog.i("norvale","第三方登录成功 sid:"+user.getSid()+" callback:"+callback);
                    if (callback != null) {
                        // The four fields are added one at a time. If a put throws JSONException,
                        // the stack trace is printed and the callback still receives whatever
                        // fields were added before it.
                        WeexCallbackDataB b  = new WeexCallbackDataB();
                        try {
                            b.put("sid",user.getSid());
                            b.put("user_id",user.getId());
                            b.put("mobile",user.getMobile());
                            b.put("is_profile_complete",user.isIs_profile_complete());
                            MLog.i("norvale","设置sid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MLog.i("norvale","回掉。。。。");
                        // equipmentId is passed through unchanged as the first argument.
                        callback.onCallback(equipmentId, b);
                    }
                } else {
                    // A failed login shows the server's error_reason in a toast on the current
                    // activity, and the callback is not called.
                    ToastManager.getInstance().show(RuntimeData.getInstance().getCurrentActivity(),user.getError_reason(), R.layout.toast_msg, R.id.txt_toast_message);
                }

            }

        });
    }

    @Override
    public void checkUpdateAsync(boolean showLoading, DataCallback<UpdateP> callback) {
        // showLoading is not used; the request goes straight to the update API's checkUpdate.
        AppController.getUpdateApi().checkUpdate(callback);
    }

    @Override
    public void loadPayments(String url, DataCallback<PaymentsP> callback) {
        AppController.getRegionApi().getPayments(url,callback);
    }

    @Override
    public boolean handleAlipay(PayForm payForm) {
        MLog.i("norvale", "3333 开启微信支付");
        return WxPayManager.getInstance().pay(payForm);
    }

    /**
     * The abstract methods from here on are UI hooks that a concrete router must supply; no method
     * in this class calls them.
     */
    public abstract void receiveChatMessage(ChatMsgDM chatMsg);

    public abstract void showAskGift(AskGift askGift);

    public abstract void showSystemGuide(SystemGuide systemGuide);

    public abstract void showNotify(Notify notify);

    public abstract void showGift(Gift gift);

    public abstract void dismissVoiceDialog(VoiceDialog voiceDialog);

    public abstract void showVoiceDialog(VoiceDialog voiceDialog);

    /**
     * 自己发起或接受的通话：显示通话框
     */
    public abstract void voiceCall(VoiceDialog voiceDialog);

    @Override
    public void openDb(String sid) {
        MLog.i("norvale", "BaseFunctionRouterImpl openDb 11111 context:" + getActivityController().getAppContext() + " userId:" + sid);
        // A null or empty sid skips opening the database.
        if (!TextUtils.isEmpty(sid)) {
            DaoManager.instance().open(getActivityController().getAppContext(), sid, null);
        }
    }

    @Override
    public void syncClientId() {
        UserApi userApi = AppController.getUserApi();
        // Only a logged-in user triggers deleteUser with the RuntimeData client id. No callback is
        // passed, so the result is not observed.
        if (userApi.isUserLoggedIn()) {
            userApi.deleteUser(RuntimeData.getInstance().getCid(), null);
        }
    }

    @Override
    public boolean handleAlipaySdk(PayForm payForm) {
        MLog.i("norvale", "开启支付宝支付");
        return AlipayManager.getInstance().pay(payForm);
    }

    /**
     * Does nothing in this class.
     */
    @Override
    public void reloadPage() {

    }

    /**
     * Does nothing in this class; action and result are ignored.
     */
    @Override
    public void setStatus(int action, String result){

    }

    /**
     * Exposed to WebView JavaScript; the url is passed to openUrl and the fixed string
     * "JsCallback" is returned.
     */
    @JavascriptInterface
    public String getClientUrl(String url) {
        MLog.i("norvale", "111回掉客户端:" + url);
        getActivityController().getSettingsApi().openUrl(url);
        return "JsCallback";
    }

    /**
     * 向对方发起语音通话，source为来源(chat/profile/history...)
     */
    public abstract void requestVoiceDialog(String userId, String source);

    public abstract void showDiamondsInsufficient(String msg, String rechargeUrl);

    public abstract void showVipTip(String msg, String productPath);

    public abstract void showAnchorAuth(String msg);

    public abstract void showRealNameAuth(String msg);

    public abstract void setTipUrl(String url);

    public abstract void refreshVoiceDialog();

    public abstract boolean isVoiceCalling();

    public abstract String getTipUrl();

}
