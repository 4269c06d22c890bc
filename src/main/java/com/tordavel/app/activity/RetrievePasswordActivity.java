/*
 * Resets a forgotten password. The user enters a phone number, a verification code and a new
 * password, which are checked locally and passed to ResetPasswordPresenter. The presenter calls
 * back onCodeSent, which starts a 60-second resend lockout, and onPasswordReset, which closes the
 * screen. The input views are looked up in onCreateContent and given listeners in addViewAction,
 * which the watcher and click handler depend on.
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
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.ResetPasswordPresenter;
import com.tordavel.app.view.ContentActionView2;

public class RetrievePasswordActivity extends BaseActivity implements ContentActionView2 {
    private ResetPasswordPresenter presenter;
    private EditText phoneEdit, codeEdit, passwordEdit;
    private TextView sendCodeButton;
    /**
     * Marks the confirm button selected only when the trimmed phone number is 11 characters and
     * both the code and password are non-empty. The password length is checked only on click.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(phone) && phone.length() == 11
                    && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)) {
                findViewById(R.id.tv_confirm).setSelected(true);
            } else {
                findViewById(R.id.tv_confirm).setSelected(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout must be set before the findViewById lookups that follow it.
        setContentView(R.layout.activity_retrieve_password);
        super.onCreateContent(savedInstanceState);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_verification_code);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_top_left) {
                finish();
            } else if (id== R.id.tv_confirm){
                // The fields are validated in order: phone, code, password. The first failure
                // shows its toast and stops, so later fields are not read.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.phone_number_not_null);
                    return;
                } else if (phone.length() != 11) {
                    showToast(R.string.phone_number_length_error);
                    return;
                }
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.verification_code_not_null);
                    return;
                }
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast(R.string.password_not_null);
                    return;
                } else if(password.length()<6||password.length()>20){
                    showToast(R.string.password_length_sex_to_twenty);
                    return;
                }
                // Every tap that passes all checks calls resetPassword. No progress indicator is
                // shown from here.
                presenter.resetPassword(phone, code, password);
            }else if (id == R.id.tv_send_verification_code){
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.phone_number_not_null);
                    return;
                } else if (phone.length() != 11) {
                    showToast(R.string.phone_number_length_error);
                    return;
                }
                // Only a valid 11-character phone number is needed to request a code.
                presenter.sendPasswordCode(phone);
            }
        }
    };
    
    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.retrieve_password);
        sendCodeButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_confirm).setOnClickListener(clickListener);

        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
    }
    
    @Override
    public void onCodeSent() {
        showToast(R.string.send_verification_code_success);

        sendCodeButton.setEnabled(false);
        // The countdown runs for 60 seconds and ticks every second. Truncating division shows
        // 30999 ms as "30s". On finish, the button reads the regain text and is enabled again.
        CountDownTimer timer = new CountDownTimer(60*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished / 1000 +"s");
            }

            public void onFinish() {
                sendCodeButton.setText(R.string.regain);
                sendCodeButton.setEnabled(true);
            }
        };
        timer.start();
    }

    /**
     * Closing the screen on success returns the user to the activity beneath it in the back stack.
     */
    @Override
    public void onPasswordReset() {
        finish();
    }

    @Override
    protected BasePresenter getPresenter() {
        // The presenter is created once and then reused on every later call.
        if (presenter == null) {
            presenter = new ResetPasswordPresenter(this);
        }
        return presenter;
    }

}
