/*
 * Runs a WeChat authorization through the Tencent SDK and turns the reply into either an app login
 * or bind data for the caller. login() stores the callback, builds the SDK client from a cached
 * app id, hands the activity's intent to the SDK and sends the request. onResp then chooses its
 * path from loginMode.
 */
package com.app.weixin;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.app.callback.LoginCallback;
import com.app.controller.BaseController;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.util.MLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权：登录模式下用微信身份登录本应用，绑定模式下把授权数据交给调用者去绑定
 */
public class WeixinLogin implements IWXAPIEventHandler {

    /**
     * 微信授权请求(SendAuth)的类型
     */
    private static final int TYPE_SEND_AUTH = 1;

    private static WeixinLogin instance;

    private Activity activity;
    private IWXAPI wxApi;
    private String appId;
    /**
     * Defaults to login. Because the object is shared, a value set by setLoginMode stays in force
     * for later logins until it is changed.
     */
    private boolean loginMode = true;
    private LoginCallback callback;

    /**
     * One instance is reused, but each call replaces its activity, so login() uses the Activity
     * from the latest getInstance call.
     */
    public static WeixinLogin getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeixinLogin();
        }
        instance.activity = activity;
        return instance;
    }

    private WeixinLogin() {
    }

    /**
     * @param loginMode true 登录，false 绑定
     */
    public void setLoginMode(boolean loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * 发起微信授权，结果通过callback返回
     */
    public void login(LoginCallback callback) {
        this.callback = callback;
        // 微信支付时保存的微信应用id，登录与支付共用
        appId = BaseController.getMainApi().loadCachedValue("wxpay_appid", false);
        wxApi = WXAPIFactory.createWXAPI(activity, appId);
        wxApi.registerApp(appId);
        // Passes the activity's current intent to the SDK with this object as handler, so a reply
        // carried by that intent reaches onResp.
        wxApi.handleIntent(activity.getIntent(), this);
        boolean sent = wxApi.sendReq(new BaseReq() {
            @Override
            public int getType() {
                return TYPE_SEND_AUTH;
            }
        });
        MLog.i("weixin", "微信授权请求:" + sent + " loginMode:" + loginMode);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != TYPE_SEND_AUTH) {
            return;
        }
        // 用户取消(-2)或拒绝授权时停在原页面
        if (resp.errCode != 0) {
            MLog.i("weixin", "微信授权未完成 errCode:" + resp.errCode + " " + resp.errStr);
            return;
        }
        ThirdLogin thirdLogin = new ThirdLogin();
        thirdLogin.setThird_type_name("weixin");
        // 这一版SDK的授权应答只带openId，没有可换取access_token的授权码
        thirdLogin.setOpenid(resp.openId);
        thirdLogin.setAppid(appId);
        // Login mode passes the ThirdLogin and the stored callback to the settings API. Bind mode
        // sends a JSON object with access_token, openid and appid to callback.onCallback under the
        // name "weixin".
        if (loginMode) {
            BaseController.getMainApi().getSettingsApi().thirdPartyLogin(thirdLogin, "", callback);
        } else if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("access_token", thirdLogin.getAccess_token());
            data.put("openid", thirdLogin.getOpenid());
            data.put("appid", thirdLogin.getAppid());
            callback.onCallback("weixin", data);
        }
    }
}
