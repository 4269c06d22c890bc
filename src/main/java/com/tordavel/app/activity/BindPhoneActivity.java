/*
 * Binds a mobile number to the account using an SMS code through PhoneBindPresenter. Sending a
 * code needs an 11-character phone number, and binding also needs a non-empty code. A shared
 * TextWatcher keeps the bind button selected only while both checks pass. After onCodeSent, the
 * send button stays disabled for a 60-second countdown. onBindSuccess then calls the base
 * setResult for the screen that opened this one.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.PhoneBindPresenter;
import com.tordavel.app.view.UserActionView2;

/**
 * 手机绑定
 */
public class BindPhoneActivity extends BaseActivity implements UserActionView2 {

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeView;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_phone);
        super.onCreateContent(savedInstanceState);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        sendCodeView = (TextView) findViewById(R.id.tv_send_verification_code);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.bind_phone);
        sendCodeView.setOnClickListener(clickListener);
        findViewById(R.id.tv_bind).setOnClickListener(clickListener);
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_top_left) {
                finish();
            } else if (id == R.id.tv_send_verification_code) {
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.phone_number_not_null);
                    return;
                }
                // Only the length is checked, not the characters; for example, a 10-character
                // entry is rejected, while any 11-character entry passes.
                if (phone.length() != 11) {
                    showToast(R.string.phone_number_length_error);
                } else {
                    presenter.sendVerificationCode(phone);
                }
            } else if (id == R.id.tv_bind) {
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.phone_number_not_null);
                    return;
                }
                if (phone.length() != 11) {
                    showToast(R.string.phone_number_length_error);
                    return;
                }
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.verification_code_not_null);
                    return;
                }
                presenter.bindMobile(code, phone);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            // Uses the same rules as the bind click, so a selected button means the bind checks
            // would pass.
            if (TextUtils.isEmpty(phone) || phone.length() != 11 || TextUtils.isEmpty(code)) {
                findViewById(R.id.tv_bind).setSelected(false);
            } else {
                findViewById(R.id.tv_bind).setSelected(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCodeSent() {
        showToast(R.string.send_verification_code_success);
        // The button is disabled so a new code cannot be requested during the countdown.
        sendCodeView.setEnabled(false);
        // Counts down 60 seconds in one-second ticks. The label shows whole seconds because the
        // division floors; for example, 42500 ms left is shown as 42s.
        new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is re-enabled with the regain text so the
                // user can request another code.
                sendCodeView.setText(R.string.regain);
                sendCodeView.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onBindSuccess(User user) {
        // The returned user is not used here; only setResult is called, which leaves the caller to
        // react.
        setResult();
    }


    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new PhoneBindPresenter(this);
        }
        return presenter;
    }


    private PhoneBindPresenter presenter;

}
