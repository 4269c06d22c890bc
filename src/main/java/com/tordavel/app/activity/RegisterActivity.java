/*
 * Runs the phone-number registration screen. It collects a phone number, a verification code and a
 * password, checks them locally, and passes them to RegisterPresenter, which reports back through
 * onCodeSent and onRegistered. onCreateContent looks up the input views and addViewAction wires
 * the listeners to them, so the listeners only work once both have run. The presenter field is set
 * only inside getPresenter, so every listener that calls presenter depends on that method having
 * been called first.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.app.util.Const;
import com.app.util.MLog;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.RegisterPresenter;
import com.tordavel.app.view.UserContentView;

public class RegisterActivity extends BaseActivity implements UserContentView {
	private RegisterPresenter presenter;
	private EditText phoneEdit, codeEdit, passwordEdit;
	private TextView sendCodeButton,agreementText;
	/**
	 * A single watcher is shared by all three inputs. Each change re-reads every field, so the
	 * register button's selected state reflects the whole form rather than only the field that was
	 * edited.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		
		}
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String phone = phoneEdit.getText().toString().trim();
			String code = codeEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			// The phone must be exactly 11 characters after trimming. The password length is not
			// checked here, so a 3-character password still highlights the button, and the click
			// handler then rejects it.
			if (!TextUtils.isEmpty(phone) && phone.length() == 11 && !TextUtils.isEmpty(code)
					&& !TextUtils.isEmpty(password)) {
				findViewById(R.id.tv_register).setSelected(true);
			} else {
				findViewById(R.id.tv_register).setSelected(false);
			}
		}
		
		public void afterTextChanged(Editable s) {
		
		}
	};
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		// The layout is set before super.onCreateContent and before the findViewById calls below,
		// because those lookups need the inflated layout.
		setContentView(R.layout.activity_register);
		super.onCreateContent(savedInstanceState);
		
		agreementText = (TextView) findViewById(R.id.tv_register_agreement);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		// A phone number passed in as the screen parameter pre-fills the field. A null or empty
		// parameter leaves the field blank.
		String phone = getParamStr();
		if(!TextUtils.isEmpty(phone)){
			phoneEdit.setText(phone);
		}
		codeEdit = (EditText) findViewById(R.id.et_verification_code);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		sendCodeButton = (TextView) findViewById(R.id.tv_send_verification_code);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.view_top_left) {
				RegisterActivity.this.finish();
			} else if (i == R.id.tv_register) {
				// The checks run in order: phone, then code, then password. The first failure
				// shows its toast and returns, so only one message appears. For example, the
				// 10-character phone "1380013800" stops at the length error, and the code is never
				// read.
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
				} else if (password.length()<6 || password.length()>20) {
					showToast(R.string.password_length_sex_to_twenty);
					return;
				}
				// Registration is sent only when DoubleUtils.isFastDoubleClick() returns false; in that case the progress
				// indicator is shown first so it is visible while the request runs.
				if (!DoubleUtils.isFastDoubleClick()) {
					showProgress(true);
					presenter.register(phone, code, password);
				}
			} else if (i == R.id.tv_send_verification_code) {
				String phone = phoneEdit.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showToast(R.string.phone_number_not_null);
					return;
				} else if (phone.length() != 11) {
					showToast(R.string.phone_number_length_error);
					return;
				}
				presenter.sendRegisterCode(phone);
			}
		}
	};
	
	@Override
	protected void addViewAction() {
		
		// The clickable span covers index 13 through the end of the resource string, so it depends
		// on that text's wording. A string shorter than 13 characters makes setSpan throw
		// IndexOutOfBoundsException.
		SpannableString content = new SpannableString(getString(R.string.register_or_login_express_agreement));
		// 指定字符区间赋予超链接
		content.setSpan(agreementSpan, 13, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// 这一步必须要做,否则不会响应超链接
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setText(content);
		
		setLeftPic(R.mipmap.icon_title_back, clickListener);
		setTitle(R.string.phone_number_register);
		// The register button, the send-code button and the back icon all share clickListener,
		// which branches on the view id.
		findViewById(R.id.tv_register).setOnClickListener(clickListener);
		sendCodeButton.setOnClickListener(clickListener);
		phoneEdit.addTextChangedListener(textWatcher);
		codeEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(textWatcher);
	}
	
	/**
	 * Disables the send-code button for 60 seconds, with a tick every second. Integer division
	 * truncates the remaining time, so 59500 ms is shown as "59s". When the timer finishes, the
	 * label changes to the regain text and the button is enabled again.
	 */
	@Override
	public void onCodeSent() {
		showToast(R.string.send_verification_code_success);
		sendCodeButton.setEnabled(false);
		MLog.i(Const.ANSEN, "设置不能点击"); // 倒计时中
		CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				sendCodeButton.setText(millisUntilFinished / 1000 + "s");
			}
			
			public void onFinish() {
				sendCodeButton.setText(R.string.regain);
				sendCodeButton.setEnabled(true);
			}
		};
		timer.start();
	}
	
	@Override
	public void onRegistered(User user) {
		// 注册成功就去完善资料
		AppController.getMainApiImpl().openUrl("app://users/complete_profile");
		// 注册之后就要去完善资料，所以要finish掉
		finish();
	}
	
	/**
	 * Creates the RegisterPresenter on the first call and returns that same instance on every
	 * later call.
	 */
	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new RegisterPresenter(this);
		}
		return presenter;
	}
	
	/**
	 * The presenter is read at tap time rather than at field initialization, so it only needs to
	 * exist by the time the span is clicked.
	 */
	ClickableSpan agreementSpan =  new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			presenter.getAppController().getSettingsApi().openWebUrl("/m/users/agreement", true);
		}
	};

}
