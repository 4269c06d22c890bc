/*
 * Settings screen that shows the user's bound phone and Weixin account, contact fields and a
 * contact-visibility switch, and routes taps to sub-screens or ContactPresenter actions. Labels
 * are filled from presenter.getCurrentUser() at creation and re-read from it when an editing
 * screen returns RESULT_OK under request codes 5, 9, 10 or 11. Weixin binding goes through
 * WeixinLogin, whose callback passes the token fields to presenter.bindWeixin, and the presenter
 * answers through showWeixin. navigateToLogin restarts at the login screen in a cleared task.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.presenter.BasePresenter;
import com.app.weixin.WeixinLogin;
import com.app.callback.LoginCallback;
import com.app.model.protocol.bean.User;
import com.kyleduo.switchbutton.SwitchButton;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.ContactPresenter;
import com.tordavel.app.view.UserActionView;

public class MySettingActivity extends BaseActivity implements UserActionView {
	private SwitchButton switchButton;
	private TextView logoutView;
	private TextView cacheSizeText;
	private TextView bindWeixinText;
	private TextView bindPhoneText;
	private TextView qqText;
	private TextView weixinText;
	private TextView phoneText;

	private WeixinLogin weixinAuthHelper; 
	private ContactPresenter presenter;

	/**
	 * Any change toggles the stored flag without looking at isChecked; the switch starts as
	 * checked when contacts are not hidden.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			presenter.toggleHiddenContact();
		}
	};

	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId=v.getId();
			if (vId==R.id.view_top_left) {
				finish();
			} else if (vId==R.id.rl_privacy_setting) {
				goTo(PrivacySettingActivity.class);
			}else if (vId==R.id.rl_blacklist) {
				goTo(BlacklistActivity.class);
			}else if (vId==R.id.rl_about_me) {
				goTo(AboutMeActivity.class);
			}else if (vId==R.id.rl_clear_cache) {
				showToast(R.string.clear_cache_success);
			}else if (vId==R.id.tv_logout) {
				presenter.unbindWeixin();
			}else if (vId==R.id.rl_bind_phone) {
				// The phone binding screen opens only when no authed mobile exists; otherwise a
				// toast says it is already bound.
				if (TextUtils.isEmpty(presenter.getCurrentUser().getAuthed_mobile())) {
					goToForResult(BindPhoneActivity.class, 5);
				}else {
					showToast(R.string.you_already_bind_phone);
				}
			}else if (vId==R.id.rl_bind_weixin) {
				// An existing Weixin nickname counts as already bound, and the tap stops here.
				if (!TextUtils.isEmpty(presenter.getCurrentUser().getWeixin_nickname())) {
					showToast(R.string.weixin_bound);
					return;
				}
				// The helper is fetched on first use and reused; the login mode is set before each
				// login call.
				if (weixinAuthHelper==null) {	
					weixinAuthHelper=WeixinLogin.getInstance(MySettingActivity.this);
				}
				weixinAuthHelper.setLoginMode(false);
				weixinAuthHelper.login(weixinAuthListener);
			}else if (vId==R.id.rl_weixin) {
				// Request codes 9, 10 and 11 tell onActivityResult which label (Weixin, phone, QQ)
				// to re-read.
				goToForResult(InputWeiXinActivity.class, 9);
			}else if (vId==R.id.rl_phone) {
				goToForResult(InputPhoneActivity.class, 10);
			}else if (vId==R.id.rl_qq) {
				goToForResult(InputQqActivity.class, 11);
			}
		}
	};

	private LoginCallback weixinAuthListener=new LoginCallback() {
		@Override
		public void onCallback(String logoutType, JSONObject dataArray) {
			// The access_token value is passed as the code argument, and bindWeixin takes appid
			// before openid.
			String code=dataArray.getString("access_token");
			String openid=dataArray.getString("openid");
			String appid=dataArray.getString("appid");
			presenter.bindWeixin(code, appid, openid);
		}
	};
	
	@Override
	protected BasePresenter getPresenter() {
		if (presenter==null) {
			presenter=new ContactPresenter(this);
		}
		return presenter;
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_setting);
		super.onCreateContent(savedInstanceState);
		
		bindPhoneText=(TextView) findViewById(R.id.tv_bind_phone);
		bindWeixinText=(TextView) findViewById(R.id.tv_bind_weixin);
		qqText=(TextView) findViewById(R.id.tv_qq);
		weixinText=(TextView) findViewById(R.id.tv_weixin);
		phoneText=(TextView) findViewById(R.id.tv_phone);
		logoutView=(TextView) findViewById(R.id.tv_logout);
		cacheSizeText=(TextView) findViewById(R.id.tv_cache_size);
		cacheSizeText.setText("0");
		User user=presenter.getCurrentUser();
		// A label is overwritten only when its value is non-empty, so empty fields keep the
		// layout's default text.
		if (!TextUtils.isEmpty(user.getAuthed_mobile())) {
			bindPhoneText.setText(user.getAuthed_mobile());
		}
		if (!TextUtils.isEmpty(user.getWeixin_nickname())) {
			bindWeixinText.setText(user.getWeixin_nickname());
		}
		if (!TextUtils.isEmpty(user.getMobile())) {
			phoneText.setText(user.getMobile());
		}
		if (!TextUtils.isEmpty(user.getQq())) {
			qqText.setText(user.getQq());
		}
		if (!TextUtils.isEmpty(user.getWeixin())) {
			weixinText.setText(user.getWeixin());
		}
		
		switchButton=(SwitchButton) findViewById(R.id.sb_show_contact);
		switchButton.setChecked(!presenter.getCurrentUser().isHidden_contact());
		logoutView.setSelected(true);
		// Sex 1 hides the paid public-contact section.
		if (presenter.getCurrentUser().getSex()==1) {
			findViewById(R.id.ll_public_contact_pay).setVisibility(View.GONE);
		}

		// Under the "fjxyjy" code the privacy row, the bind-phone and bind-Weixin block and a
		// divider are hidden, and the logout background is swapped.
		if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
			findViewById(R.id.rl_privacy_setting).setVisibility(View.GONE);
			findViewById(R.id.ll_bind_weixin_phone).setVisibility(View.GONE);
			findViewById(R.id.view_line_1).setVisibility(View.GONE);
			logoutView.setBackgroundResource(R.drawable.shape_main_color_bg_fjxyjy);
		}
	}

	@Override
	protected void addViewAction() {
		setLeftPic(R.mipmap.icon_title_back, clickListener);
		setTitle(R.string.my_setting);

		findViewById(R.id.rl_privacy_setting).setOnClickListener(clickListener);
		findViewById(R.id.rl_blacklist).setOnClickListener(clickListener);
		findViewById(R.id.rl_about_me).setOnClickListener(clickListener);
		findViewById(R.id.rl_clear_cache).setOnClickListener(clickListener);
		logoutView.setOnClickListener(clickListener);
		findViewById(R.id.rl_bind_phone).setOnClickListener(clickListener);
		findViewById(R.id.rl_bind_weixin).setOnClickListener(clickListener);
		findViewById(R.id.rl_weixin).setOnClickListener(clickListener);
		findViewById(R.id.rl_phone).setOnClickListener(clickListener);
		findViewById(R.id.rl_qq).setOnClickListener(clickListener);
		switchButton.setOnCheckedChangeListener(checkedListener);
	}

	@Override
	public void navigateToLogin() {
		// NEW_TASK with CLEAR_TASK leaves the login screen as the only activity; finish also
		// closes this one.
		goTo(LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		finish();
	}

	@Override
	public void showWeixin(User user) {
		bindWeixinText.setText(user.getWeixin_nickname());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK return updates a label, and each value is re-read from the current user
		// rather than taken from the returned intent.
		if (resultCode==RESULT_OK) {
			if (requestCode==5) {
				bindPhoneText.setText(presenter.getCurrentUser().getAuthed_mobile());
			}else if (requestCode==9) {
				weixinText.setText(presenter.getCurrentUser().getWeixin());
			}else if (requestCode==10) {
				phoneText.setText(presenter.getCurrentUser().getMobile());
			}else if (requestCode==11) {
				qqText.setText(presenter.getCurrentUser().getQq());
			}
		}
	}

	@Override
	public void onHiddenContactChanged() {}
}
