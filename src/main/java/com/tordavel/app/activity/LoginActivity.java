/*
 * Login entry screen offering phone login or WeChat login. An agreement line has two clickable
 * ranges that open the user agreement and privacy web pages. When the presenter's code equals
 * "fjxyjy", a channel-specific background is used, and the status bar is set translucent without
 * dark font. WeChat login goes through the WeixinLogin helper obtained in getPresenter. Its
 * callback reads the presenter's user and either opens the main activity on a cleared task or
 * opens the complete-profile URL. Phone login opens its own screen, and the close icon finishes
 * this one.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.callback.LoginCallback;
import com.app.controller.AppController;
import com.app.weixin.WeixinLogin;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.UserInfoPresenter;
import com.tordavel.app.util.StatusBarUtil2;
import com.tordavel.app.view.BaseContentView;

public class LoginActivity extends BaseActivity implements BaseContentView {

    private UserInfoPresenter presenter;

    private TextView agreementText;

    /**
     * Reassigned on every getPresenter call, unlike the presenter, which is created only once.
     */
    private WeixinLogin weixinLoginHelper;  // 微信第三方登录助手

    // ==================== 生命周期方法 ====================

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreateContent(savedInstanceState);

        agreementText = (TextView) findViewById(R.id.tv_register_agreement);

        // fjxyjy渠道使用专属登录背景
        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            // For the "fjxyjy" code, the background image, the phone-login button background and
            // the visibility of the view with id view all change together.
            ImageView ivBg = (ImageView) findViewById(R.id.iv_bg);
            ivBg.setImageResource(R.mipmap.bg_login_fjxyjy);
            findViewById(R.id.view).setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.rl_phone_login)).setBackgroundResource(R.drawable.shape_phone_login_fjxyjy);
        }
    }

    @Override
    protected void addViewAction() {
        // 设置用户协议和隐私政策可点击
        SpannableString agreementString = new SpannableString(getString(R.string.click_login_agree_user_protocol));
        // The ranges 7–13 and 14–20 are end-exclusive, six characters each, and assume the
        // agreement string's layout; for example, indexes 7 to 12 link to the agreement.
        agreementString.setSpan(agreementSpan, 7, 13, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementString.setSpan(privacySpan, 14, 20, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login_register_agreement_color)),
            7, 13, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login_register_agreement_color)),
            14, 20, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(agreementString);

        // 设置按钮点击事件
        findViewById(R.id.rl_phone_login).setOnClickListener(clickListener);
        findViewById(R.id.fl_weixin_login).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
    }
    
    // ==================== UI事件处理 ====================
    
    /**
     * 点击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_phone_login) {
                // 点击手机号登录按钮，跳转到手机登录页
                goTo(PhoneLoginActivity.class);
            } else if (v.getId() == R.id.fl_weixin_login) {
                // 点击微信登录按钮
                weixinLoginHelper.setLoginMode(true);
                // Login mode is set before login starts, and the result comes back through
                // loginCallback.
                weixinLoginHelper.login(loginCallback);
            } else if (v.getId() == R.id.iv_close) {
                finish();
            }
        }
    };

    /**
     * 登录回调实现
     * <p>
     * 根据登录结果进行相应的处理：
     * <ul>
     *   <li>如果没有下一步操作：导航到主页</li>
     *   <li>如果需要完善个人资料：打开资料完善页面</li>
     * </ul>
     * </p>
     */
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onCallback(String uri, JSONObject data) {
            MLog.i("applog","uri:" + uri);
            // 根据用户的下一步操作进行导航
            User user = presenter.getUser();
            // An empty next step goes to main; "complete_profile" opens the profile URL and closes
            // this screen; any other value does nothing and leaves the login screen open.
            if (TextUtils.isEmpty(user.getNext_step())) {
                navigateToMain();
            } else if (user.getNext_step().equals("complete_profile")) {
                AppController.getMainApiImpl().openUrl("app://users/complete_profile");
                finish();
            }
        }
    };
    
    // 用户协议和隐私政策的点击事件
    ClickableSpan agreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            presenter.getAppController().getSettingsApi().openWebUrl("/m/users/agreement", true);
        }
    };
    
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            presenter.getAppController().getSettingsApi().openWebUrl("/m/users/privacy", true);
        }
    };

    public void navigateToMain() {
        // The soft keyboard is hidden before leaving so that it does not remain over the next
        // screen.
        View v = getCurrentFocus();
        if(v != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // NEW_TASK together with CLEAR_TASK clears the existing task, so Back from the main screen
        // cannot return to login.
        goTo(RuntimeData.getInstance().getAppConfig().mainActivity,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    // ==================== 主题适配 ====================
    
    @Override
    protected void applyThemeForChannel() {
        super.applyThemeForChannel();
        // Runs after the base channel theme so that these status-bar settings take effect for this
        // screen.
        StatusBarUtil2.setStatusBarDarkFont(this, false);
        StatusBarUtil2.setTranslucentStatus(this, true);
    }

    // ==================== 其他方法 ====================

    /**
     * 获取Presenter
     * <p>
     * 同时初始化微信登录助手。
     * </p>
     *
     * @return Presenter实例
     */
    @Override
    protected com.app.presenter.BasePresenter getPresenter() {
        // The presenter is created once, but the WeChat helper below is fetched again on every
        // call.
        if (null == presenter) {
            presenter = new UserInfoPresenter(this);
        }

        // 获取微信登录助手实例
        weixinLoginHelper = WeixinLogin.getInstance(this);
        return presenter;
    }
    
}
