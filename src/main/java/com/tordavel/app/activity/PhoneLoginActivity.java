/*
 * Signs a user in with a phone number and a verification code, or through WeChat, and links to
 * registration, password recovery and the two policy pages. A LoginPresenter, created lazily in
 * getPresenter, sends the code and performs the login. A sent code is reported through onCodeSent,
 * which starts a 60-second resend countdown. The phone number must be non-empty and 11 characters
 * long before any request is made, and a text watcher keeps the login button's selected look in
 * step with the two inputs. After WeChat login, the user's next step decides between the main
 * screen and the profile-completion page.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.callback.LoginCallback;
import com.app.controller.AppController;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.app.util.Const;
import com.app.util.MLog;
import com.app.weixin.WeixinLogin;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.LoginPresenter;
import com.tordavel.app.view.ContentActionView;

/**
 * 手机号登录
 */
public class PhoneLoginActivity extends BaseActivity implements ContentActionView {
    private EditText phoneInput;
    private EditText verificationCodeInput;
    private TextView sendCodeText;
    private TextView loginText;
    private TextView agreementText;
    private LoginPresenter loginPresenter;
    private WeixinLogin weixinLogin;
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // A specific code value from the presenter selects an alternate login layout. Both layouts
        // must provide the same view ids read below.
        if(TextUtils.equals(loginPresenter.getXCode(), "fjxyjy")){
            setContentView(R.layout.activity_phone_login_fjxyjy);
        }else {
            setContentView(R.layout.activity_phone_login);
        }
        super.onCreateContent(savedInstanceState);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        verificationCodeInput = (EditText) findViewById(R.id.et_verification_code);
        agreementText = (TextView) findViewById(R.id.tv_register_agreement);
        sendCodeText = (TextView) findViewById(R.id.tv_send_verification_code);
        sendCodeText.setSelected(true);
        loginText = (TextView) findViewById(R.id.tv_phone_number_login);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.phone_number_quick_login);

        SpannableString spanString = new SpannableString(getString(R.string.click_login_agree_user_protocol));
        // The offsets mark two substrings of the localized agreement text: the user agreement at 7
        // to 13 and the privacy policy at 14 to 20. Each range gets a click span and a color span.
        // If the string resource changes, these offsets must be updated, and they must stay within
        // its length or setSpan throws.
        spanString.setSpan(agreementSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(privacySpan, 14, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login_register_agreement_color)), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login_register_agreement_color)), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spanString);

        loginText.setOnClickListener(clickListener);
        findViewById(R.id.tv_weixin).setOnClickListener(clickListener);
        findViewById(R.id.tv_go_register).setOnClickListener(clickListener);
        findViewById(R.id.tv_forget_password).setOnClickListener(clickListener);
        phoneInput.addTextChangedListener(inputWatcher);
        sendCodeText.setOnClickListener(clickListener);
        verificationCodeInput.addTextChangedListener(inputWatcher);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_top_left) {
                finish();
            } else if (v.getId() == R.id.tv_phone_number_login) {
                String mobile = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showToast(R.string.phone_number_not_null);
                    return;
                }
                // Only the length is checked: any 11 characters pass after trimming.
                if (mobile.length() != 11) {
                    showToast(R.string.phone_number_length_error);
                    return;
                }
                String verificationCode = verificationCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verificationCode)) {
                    showToast(R.string.verification_code_not_null);
                    return;
                }
                // The code is only refused when empty; its length is not checked before the
                // presenter logs in.
                loginPresenter.login(mobile, verificationCode);
            }else if(v.getId() == R.id.tv_weixin){
                // WeixinLogin is fetched once per activity and reused, and login mode is set
                // before every login call.
                if(weixinLogin==null) {
                    weixinLogin = WeixinLogin.getInstance(PhoneLoginActivity.this);
                }
                weixinLogin.setLoginMode(true);
                weixinLogin.login(loginResultListener);
            }else if(v.getId() == R.id.tv_send_verification_code) {
                // These are the same phone checks as for login, so a code is requested only for an
                // 11-character number.
                String mobile = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showToast(R.string.phone_number_not_null);
                    return;
                }
                if (mobile.length() != 11) {
                    showToast(R.string.phone_number_length_error);
                    return;
                }
                loginPresenter.sendLoginCode(mobile);
            }else if(v.getId() == R.id.tv_go_register) {
                // Passes the typed phone number, which may be empty, to the register screen.
                goTo(RegisterActivity.class, phoneInput.getText().toString().trim());
            }else if(v.getId() == R.id.tv_forget_password) {
                goTo(RetrievePasswordActivity.class);
            }
        }
    };

    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Both spans open site-relative pages through the settings API.
            loginPresenter.getAppController().getSettingsApi().openWebUrl("/m/users/privacy", true);
        }
    };

    ClickableSpan agreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            loginPresenter.getAppController().getSettingsApi().openWebUrl("/m/users/agreement", true);
        }
    };

    private LoginCallback loginResultListener = new LoginCallback() {
        @Override
        public void onCallback(final String str, JSONObject data) {
            MLog.i("applog", "uri:"+str);
            User user = loginPresenter.getUser();
            // An empty next step goes to the main screen, and "complete_profile" opens the profile
            // page by app URL and closes this one. Any other value leaves this screen open; str is
            // only logged.
            if(TextUtils.isEmpty(user.getNext_step())){
                goToMain();
            }else if(user.getNext_step().equals("complete_profile")){
                //完善用户资料
                AppController.getMainApiImpl().openUrl("app://users/complete_profile");
                finish();
            }
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs after every edit in either field, so the login button looks active only for an
            // 11-character phone and a non-empty code. Selection is only visual; the click handler
            // repeats its own checks.
            String mobile = phoneInput.getText().toString().trim();
            String verificationCode = verificationCodeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(mobile)&& mobile.length() == 11 && !TextUtils.isEmpty(verificationCode)) {
                findViewById(R.id.tv_phone_number_login).setSelected(true);
            }else{
                findViewById(R.id.tv_phone_number_login).setSelected(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void goToMain() {
        // The flags clear the task, so going back from the main activity cannot return to login.
        goTo(RuntimeData.getInstance().getAppConfig().mainActivity, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @Override
    public void onCodeSent() {
        showToast(R.string.send_verification_code_success);
        hideProgress();
        // The button stays disabled until the countdown ends, which blocks a second send for 60
        // seconds.
        sendCodeText.setEnabled(false);
        MLog.i(Const.ANSEN, "设置不能点击");
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: a tick with 42,700 ms left shows "42s".
                sendCodeText.setText(millisUntilFinished/1000+"s");
            }

            @Override
            public void onFinish() {
                sendCodeText.setText(R.string.regain);
                sendCodeText.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created on the first call. onCreateContent reads loginPresenter directly, so it must
        // already be set by then.
        if(loginPresenter == null){
            loginPresenter = new LoginPresenter(this);
        }
        return loginPresenter;
    }
}
