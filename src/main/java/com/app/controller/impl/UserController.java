/*
 * Singleton that turns user, friend, album, feed, withdrawal and earnings operations into HTTP
 * requests on paths resolved by RuntimeData.getURL and sent through HTTPCaller. Most methods only
 * build a query string or a NameValuePair form list and hand the parsed response straight to the
 * caller's DataCallback. A few wrap the callback so they can update shared session state first.
 * Activation, SMS, registration and third-party login, logout and the full profile update write
 * the sid, user id, login flags and cached User into RuntimeData and BaseRuntimeData, which
 * getCurrentUser and isUserLoggedIn read later. The paged loaders work out the next page number
 * from the previous response object the caller passes back in.
 */
package com.app.controller.impl;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.app.callback.LoginCallback;
import com.app.controller.BaseController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.AlbumListP;
import com.app.model.protocol.DiamondHistoryListP;
import com.app.model.protocol.DynamicListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.WithdrawHistoryListP;
import com.app.model.protocol.bean.About;
import com.app.model.protocol.bean.CanWithdraw;
import com.app.model.protocol.bean.CometUrl;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;
import com.app.model.protocol.bean.Property;
import com.app.model.protocol.bean.SmsToken;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.UploadIdCard;
import com.app.model.protocol.bean.User;
import com.app.util.Const;
import com.app.util.MLog;
import com.app.util.Util;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 用户信息控制类
 */
public class UserController implements UserApi {

	/**
	 * Kept non-public so callers go through getInstance, while subclasses can still call it.
	 */
	protected UserController() {

	}

	/**
	 * Holds the one shared controller; it stays null until the first getInstance call creates it.
	 */
	private static UserController instance;

	/**
	 * The first call creates the instance and every later call returns that same object, so any
	 * state set on it is seen by all callers.
	 */
	public static UserController getInstance() {
		if (instance == null) {
			instance = new UserController();
		}
		return instance;
	}

	/**
	 * Reads the login flag held in RuntimeData. submitVerify clears this flag after a successful
	 * logout.
	 */
	@Override
	public boolean isUserLoggedIn() {
		// 登录状态
		return RuntimeData.getInstance().getLoginStatus();
	}

	/**
	 * Registers the device with the server once. After that, calls are answered locally, so
	 * callers can run this on every start without posting again.
	 */
	@Override
	public void updateProfile(final DataCallback<GeneralResultP> callback) {
		MLog.i(Const.ANSEN,"调用激活接口");
		// The act flag is set only after a successful activation response. A failed or null
		// response leaves it false, so the next call posts again.
		if (!RuntimeData.getInstance().isAct()) {
			String URL = RuntimeData.getInstance().getURL(
					"/api/devices/active");
			MLog.i(Const.ANSEN,"激活url:"+URL);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The same devid variable is reused for IMEI, IMSI and MAC. Each value is sent only
			// when it is non-empty, and only after passing through Util.codeExchage, so a device
			// that reports none of them still activates with just hardware and screen size.
			String devid = Util.getIMEI(RuntimeData.getInstance().getContext());
			if (!TextUtils.isEmpty(devid)) {
				MLog.i("imei", devid);
				nvps.add(new NameValuePair("imei", Util.codeExchage(devid)));
			}
			devid = Util.getIMSI(0, RuntimeData.getInstance().getContext());
			if (!TextUtils.isEmpty(devid)) {
				nvps.add(new NameValuePair("imsi", Util.codeExchage(devid)));
			}
			devid = Util.getMacAddress(RuntimeData.getInstance().getContext());
			if (!TextUtils.isEmpty(devid)) {
				nvps.add(new NameValuePair("mac", Util.codeExchage(devid)));
			}
			// Hardware and screen size are always sent. width_height is built as width, an
			// asterisk, then height, so a 1080 by 1920 screen gives 1080*1920.
			nvps.add(new NameValuePair("hardware", Build.HARDWARE));

			nvps.add(new NameValuePair("width_height", Util
					.getScreenWidth(RuntimeData.getInstance().getContext())
					+ "*"
					+ Util.getScreenHeight(RuntimeData.getInstance()
					.getContext())));

			DataCallback dataCallBack = new DataCallback() {
				@Override
				public void dataCallback(Object object) {
					onActivated((GeneralResultP) object);
				}

				// On success this logs in through the settings API with the returned sid before
				// marking the device activated. The outer callback receives the response in every
				// case, including null or an error, and it is called without a null check.
				public void onActivated(GeneralResultP response) {
					if (response != null && response.getError() == 0) {
						MLog.i(Const.ANSEN,"激活成功");
						BaseController
								.getMainApi()
								.getSettingsApi()
								.loginWithCode(response.getSid(), (LoginCallback) null);
						RuntimeData.getInstance().setAct(true);
					}
					callback.dataCallback(response);
				}
			};
			HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps,
					(DataCallback<GeneralResultP>) dataCallBack);
		} else {
			// The local answer carries only error 0 and no sid, so callers must not rely on other
			// fields when the device was already activated.
			GeneralResultP result = new GeneralResultP();
			result.setError(0);
			callback.dataCallback(result);
		}
	}

	/**
	 * Performs a GET on the profile path. With an empty user_id the bare path is requested;
	 * otherwise user_id is appended to the query as given, without encoding.
	 */
	@Override
	public void loginByAccount(String user_id, final DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/profile");
		if (!TextUtils.isEmpty(user_id)) {
			URL += "?" + "user_id=" + user_id;

		}
		DataCallback dataCallBack = new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onUserResult((User) object);
			}

			// The cached User is replaced only when the returned id equals the cached user's id.
			// Loading another member's profile therefore never overwrites the session user. Here
			// the callback may be null.
			public void onUserResult(User user) {
				if (user != null
						&& user.getError() == 0
						&& user.getId().equals(getCurrentUser().getId())) {
					BaseRuntimeData.getInstance().setUser(user);
				}
				if (callback != null) {
					callback.dataCallback(user);
				}
			}
		};
		HTTPCaller.Instance().get(User.class, URL, dataCallBack);
	}

	/**
	 * Requests an SMS code. The response goes straight to the callback and nothing is cached, so
	 * the caller must keep the returned token for loginBySms, registerUser or changePassword.
	 */
	@Override
	public void requestSmsToken(String action, String mobile, String tel,
								final DataCallback<SmsToken> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/send_auth_code");
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		args.add(new NameValuePair("sms_type", action));
		args.add(new NameValuePair(true, "mobile", mobile));
		args.add(new NameValuePair("tel", tel));
		HTTPCaller.Instance().post(SmsToken.class, URL, args, callback);
	}

	/**
	 * third_name is always sent, even when empty. access_token, openid and app_id are added only
	 * when non-empty.
	 */
	@Override
	public void loginWithThird(ThirdLogin third_login,
							   final DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/third_auth");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new NameValuePair("third_name", third_login
				.getThird_type_name()));

		if (!TextUtils.isEmpty(third_login.getAccess_token()))
			nvps.add(new NameValuePair("access_token", third_login
					.getAccess_token()));
		if (!TextUtils.isEmpty(third_login.getOpenid()))
			nvps.add(new NameValuePair("openid", third_login.getOpenid()));
		if (!TextUtils.isEmpty(third_login.getAppid()))
			nvps.add(new NameValuePair("app_id", third_login.getAppid()));

		MLog.d("XX", "openid:" + third_login.getOpenid() + ",app_id:"
				+ third_login.getAppid());

		MLog.d(Const.ANSEN, "openid:" + third_login.getOpenid() + ",app_id:"
				+ third_login.getAppid());

		DataCallback dataCallBack = new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onUserResult((User) object);
			}

			// A null response is only logged. A response with error 0 goes through saveLoginUser.
			// The caller's callback, if there is one, gets the response either way.
			public void onUserResult(User user) {
				if (user == null) {
					MLog.e("XX", "三方登录返回内容为Null");
					MLog.e(Const.ANSEN, "三方登录返回内容为Null");
				} else if (user.getError() == 0) {
					saveLoginUser(user);
				}
				if (callback != null) {
					callback.dataCallback(user);
				}
			}

		};
		HTTPCaller.Instance().post(User.class, URL, nvps,
				(DataCallback<User>) dataCallBack);
	}

	/**
	 * Logs in with an SMS code and the sms_token from requestSmsToken. mobile uses the
	 * two-argument NameValuePair constructor with a leading true flag.
	 */
	@Override
	public void loginBySms(String mobile, String auth_code, String sms_token,
						   final DataCallback<User> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/mobile_login");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair(true, "mobile", mobile));
		nvps.add(new NameValuePair("auth_code", auth_code));
		nvps.add(new NameValuePair("sms_token", sms_token));
		DataCallback dataCallBack = new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onUserResult((User) object);
			}

			// A successful login is saved before the callback runs, so the callback can read
			// getCurrentUser. Unlike loginWithThird, this callback is not null-checked.
			public void onUserResult(User user) {
				if (user != null && user.getError() == 0) {
					saveLoginUser(user);
				}
				callback.dataCallback(user);
			}
		};
		HTTPCaller.Instance().post(User.class, url, nvps, dataCallBack);
	}

	/**
	 * Follows the same flow as loginBySms with extra password and tel fields. A registration with
	 * error 0 logs the member in at once through saveLoginUser.
	 */
	@Override
	public void registerUser(String mobile, String code, String password,
							 String smstoken, String tel, final DataCallback<User> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/register");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair(true, "mobile", mobile));
		nvps.add(new NameValuePair("auth_code", code));
		nvps.add(new NameValuePair(true, "password", password));
		nvps.add(new NameValuePair("sms_token", smstoken));
		nvps.add(new NameValuePair("tel", tel));
		DataCallback dataCallBack = new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onUserResult((User) object);
			}

			public void onUserResult(User user) {

				if (user != null && user.getError() == 0) {
					saveLoginUser(user);
				}
				callback.dataCallback(user);

			}
		};
		HTTPCaller.Instance().post(User.class, url, nvps, dataCallBack);
	}

	/**
	 * Posts the URL-encoded push token with a fixed push_from value. The trailing false is passed
	 * to HTTPCaller.post. saveLoginUser calls this with a null callback right after every login.
	 */
	@Override
	public void deleteUser(String push_token, DataCallback<GeneralResultP> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/push_token");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("push_token", Uri.encode(push_token)));
		nvps.add(new NameValuePair("push_from", "getui"));
		HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, callback,
				false);
	}

	/**
	 * Posts only a monologue field through postFile. The response goes straight to the callback,
	 * so the cached User is not refreshed as it is in updateUserInfo.
	 */
	@Override
	public void loadUserProfile(String introduce,
								final DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/update");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add((new NameValuePair("monologue", introduce)));

		HTTPCaller.Instance().postFile(User.class, URL, nvps, callback);
	}

	/**
	 * Thin wrapper over updateUserInfo. Empty strings are dropped there, so only name, sent as
	 * nickname, reaches the server.
	 */
	@Override
	public void loadUserByName(String name, final DataCallback<User> callback) {
		updateUserInfo("", name, "", "", "", "", "", "", "", "", "", "", "", "",
				"", callback);
	}

	/**
	 * Passes the first six updateUserInfo positions (sex, nickname, age, avatar, province_id,
	 * city_id). Any that are empty are left out of the request.
	 */
	@Override
	public void registerUserWithInvite(String sex, String name, String age,
									   String avatar, String province, String city,
									   DataCallback<User> callback) {
		updateUserInfo(sex, name, age, avatar, province, city, "", "", "", "",
				"", "", "", "", "", callback);

	}

	/**
	 * address sits in the thirteenth position of updateUserInfo, so it is sent as hidden_gift.
	 */
	@Override
	public void loadUserByToken(String address,
								final DataCallback<User> callback) {
		updateUserInfo("", "", "", "", "", "", "", "", "", "", "", "", address,
				"", "", callback);
	}

	/**
	 * mobile sits in the fourteenth position of updateUserInfo, so it is sent as hidden_rank.
	 */
	@Override
	public void followUser(String mobile, DataCallback<User> callback) {
		updateUserInfo("", "", "", "", "", "", "", "", "", "", "", "", "",
				mobile, "", callback);

	}

	/**
	 * Posts hidden_dialog_video directly instead of through updateUserInfo. The field is sent even
	 * when the value is empty, and the cached User is not updated.
	 */
	@Override
	public void unfollowUser(String avatar, DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/update");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add((new NameValuePair("hidden_dialog_video", avatar + "")));
		HTTPCaller.Instance().postFile(User.class, URL, nvps, callback);

	}

	/**
	 * The int is turned into its decimal text (1 becomes "1") and sent as hidden_contact, whatever
	 * its value.
	 */
	@Override
	public void loadUserById(int sex, DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/update");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("hidden_contact", sex + ""));
		HTTPCaller.Instance().postFile(User.class, URL, nvps, callback);

	}

	/**
	 * Fills the age, avatar, province, city, height, marriage and occupation positions. The zodia
	 * slot gets an empty string.
	 */
	@Override
	public void registerUserFull(String age, String avatar, String province,
								 String city, String height, String marriage, String occupation,
								 DataCallback<User> callback) {
		updateUserInfo("", "", age, avatar, province, city, "", height,
				marriage, occupation, "", "", "", "", "", callback);

	}

	/**
	 * city sits in the eleventh position of updateUserInfo, which is set_tags, so it is sent as
	 * personal_tags.
	 */
	@Override
	public void blockUser(String city, DataCallback<User> callback) {
		updateUserInfo("", "", "", "", "", "", "", "", "", "", city, "", "", "",
				"", callback);

	}

	/**
	 * An empty value is sent with the plain constructor, and a non-empty one with the constructor
	 * whose leading flag is true, as mobile is in the login and register calls.
	 */
	@Override
	public void unblockUser(String city, DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/update");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (TextUtils.isEmpty(city)){
			nvps.add(new NameValuePair("mobile", city));
		}else {
			nvps.add(new NameValuePair(true,"mobile", city));
		}
		HTTPCaller.Instance().postFile(User.class, URL, nvps, callback);

	}

	/**
	 * Sends taskid as the weixin field of the update path. The response is not cached.
	 */
	@Override
	public void loadUserExtra(String taskid, DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/update");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("weixin", taskid));
		HTTPCaller.Instance().postFile(User.class, URL, nvps, callback);

	}

	/**
	 * Sends id as the qq field of the update path. The response is not cached.
	 */
	@Override
	public void loadUserStatus(String id, DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/update");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("qq", id));
		HTTPCaller.Instance().postFile(User.class, URL, nvps, callback);

	}

	/**
	 * Sends the int status as decimal text in online_status, with no range check on the client.
	 */
	@Override
	public void loadUserDetail(int online_status, DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/update");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("online_status", online_status + ""));
		HTTPCaller.Instance().postFile(User.class, URL, nvps, callback);

	}

	/**
	 * Shared partial-update path: each of the fifteen strings maps by position to one form field.
	 * Wrappers pass an empty string for fields they leave unchanged.
	 */
	public void updateUserInfo(String sex, String name, String age,
								 String avatar, String province_id, String city_id, String zodia,
								 String height, String marriage, String occupation, String set_tags,
								 String hidden_contact, String hidden_gift, String hidden_rank,
								 String hidden_dialog_video, final DataCallback<User> callback) {

		String URL = RuntimeData.getInstance().getURL(
				"/api/users/update");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The empty check means no field can be cleared through this method, because an empty
		// value is simply not sent. If every argument is empty, the post carries no fields.
		if (!TextUtils.isEmpty(sex))
			nvps.add(new NameValuePair("sex", sex + ""));
		if (!TextUtils.isEmpty(name))
			nvps.add(new NameValuePair("nickname", name));
		if (!TextUtils.isEmpty(age))
			nvps.add(new NameValuePair("age", age));
		// avatar is the only field here built with the trailing true flag, matching the two
		// id-card images in uploadIdCard.
		if (!TextUtils.isEmpty(avatar))
			nvps.add(new NameValuePair("avatar", avatar, true));
		if (!TextUtils.isEmpty(province_id))
			nvps.add(new NameValuePair("province_id", province_id));
		if (!TextUtils.isEmpty(city_id))
			nvps.add(new NameValuePair("city_id", city_id));
		if (!TextUtils.isEmpty(height))
			nvps.add(new NameValuePair("height", height));
		if (!TextUtils.isEmpty(marriage))
			nvps.add(new NameValuePair("marriage", marriage));
		if (!TextUtils.isEmpty(occupation))
			nvps.add(new NameValuePair("occupation", occupation));
		if (!TextUtils.isEmpty(set_tags))
			nvps.add(new NameValuePair("personal_tags", set_tags));
		if (!TextUtils.isEmpty(hidden_contact))
			nvps.add(new NameValuePair("hidden_contact", hidden_contact));
		if (!TextUtils.isEmpty(hidden_gift))
			nvps.add(new NameValuePair("hidden_gift", hidden_gift));
		if (!TextUtils.isEmpty(hidden_rank))
			nvps.add(new NameValuePair("hidden_rank", hidden_rank));
		if (!TextUtils.isEmpty(hidden_dialog_video))
			nvps.add(new NameValuePair("hidden_dialog_video", hidden_dialog_video));

		DataCallback dataCallBack = new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onUserResult((User) object);
			}

			// An update with error 0 replaces the cached User with the server's copy. The callback
			// is called without a null check.
			public void onUserResult(User user) {
				if (user != null && user.getError() == 0) {
					BaseRuntimeData.getInstance().setUser(user);
				}
				callback.dataCallback(user);
			}

		};
		HTTPCaller.Instance().postFile(User.class, URL, nvps, dataCallBack);

	}

	/**
	 * Shared success path for SMS, registration and third-party login.
	 */
	private void saveLoginUser(User user) {

		// sid and user id go into RuntimeData before the database is opened and before the User is
		// cached. openDb is given the id of the user who just logged in.
		RuntimeData.getInstance().setSid(user.getSid());
		RuntimeData.getInstance().setUserId(user.getId());
		// the member's own chat database, as the web login's app://users/login_success opens it
		com.app.controller.AppController.getMainApiImpl().openDb(user.getId());
		// Login status is set here on BaseRuntimeData, while isUserLoggedIn reads RuntimeData.
		BaseRuntimeData.getInstance().setUser(user);
		BaseRuntimeData.getInstance().setLoginStatus(true);
		// Tags later Bugly crash reports with this member's id.
		CrashReport.setUserId(user.getId());

		// The cid held in RuntimeData is sent as the push token through deleteUser. That call has
		// no callback, so its outcome is not reported.
		String cid = RuntimeData.getInstance().getCid();
		//订阅用户  传cid
		deleteUser(cid, null);

	}

	/**
	 * Sends the argument as the client_status query value on a GET, appended without encoding.
	 */
	@Override
	public void likeUser(String remove_push_token,
						 DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/client_status");
		URL += "?" + "client_status" + "=" + remove_push_token;
		HTTPCaller.Instance().get(GeneralResultP.class, URL, callback);
	}

	/**
	 * Returns whatever User was last cached by a login, a matching profile load or updateUserInfo.
	 * It can be null before any of these runs.
	 */
	@Override
	public User getCurrentUser() {
		return BaseRuntimeData.getInstance().getUser();
	}

	/**
	 * Posts the same five fields as registerUser to reset_password. It leaves the session
	 * untouched and passes the result straight through.
	 */
	@Override
	public void changePassword(String mobile, String code, String password,
							   String smstoken, String tel, DataCallback<GeneralResultP> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/reset_password");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair(true, "mobile", mobile));
		nvps.add(new NameValuePair("auth_code", code));
		nvps.add(new NameValuePair(true, "password", password));
		nvps.add(new NameValuePair("sms_token", smstoken));
		nvps.add(new NameValuePair("tel", tel));
		HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, callback);
	}

	/**
	 * Posts an empty request to the logout path.
	 */
	@Override
	public void submitVerify(final DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/logout");
		DataCallback dataCallBack = new DataCallback() {
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP) object);
			}

			// On success the server's new sid replaces the old one and both login flags are
			// cleared. The cached User is kept, so getCurrentUser still returns it after logout.
			public void onResult(GeneralResultP result) {
				if (result != null && result.getError() == 0) {
					RuntimeData.getInstance().setSid(result.getSid());
					RuntimeData.getInstance().setLoginStatus(false);
					BaseRuntimeData.getInstance().setLoginStatus(false);
				}
				callback.dataCallback(result);
			}
		};
		// A null form list is passed because this request carries no fields.
		HTTPCaller.Instance().post(GeneralResultP.class, URL, null,
				dataCallBack);
	}

	/**
	 * Posts user_id to friends/follow.
	 */
	@Override
	public void unlikeUser(String user_id, DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/friends/follow");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("user_id", user_id));

		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);
	}

	/**
	 * Posts user_id to friends/unfollow.
	 */
	@Override
	public void reportUserAbuse(String user_id,
								DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/friends/unfollow");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("user_id", user_id));

		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);
	}

	/**
	 * Posts user_id to friends/black.
	 */
	@Override
	public void markRead(String user_id, DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/friends/black");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("user_id", user_id));

		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);
	}

	/**
	 * Posts user_id to friends/unblack.
	 */
	@Override
	public void dismissNotice(String user_id,
							  DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/friends/unblack");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("user_id", user_id));

		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);
	}

	/**
	 * Pages through friends: passing null, a list with no users, or current_page 0 asks for page
	 * 1.
	 */
	@Override
	public void loadUsers(UserListP userListP, DataCallback<UserListP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/friends");
		int page = 1;
		if (userListP != null && userListP.getUsers() != null
				&& userListP.getCurrent_page() != 0) {
			// Next page is current plus one, capped at total_page. Current 2 of 5 asks for 3, and
			// current 5 of 5 gives 6, which is clamped back to 5, so the last page is fetched
			// again instead of running past the end.
			page = userListP.getCurrent_page() + 1;
			if (page >= userListP.getTotal_page()) {
				page = userListP.getTotal_page();
			}
		}
		// follow_type is read from userListP after the page is chosen. Unlike the page fields, it
		// is read without a null check.
		URL += "?" + "page" + "=" + page+"&follow_type="+userListP.getFollowType();
		HTTPCaller.Instance().get(UserListP.class, URL, callback);
	}

	/**
	 * Uses the same paging rule as loadUsers on friends/blacks, with no follow_type.
	 */
	@Override
	public void loadFriends(UserListP userListP, DataCallback<UserListP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/friends/blacks");
		int page = 1;
		if (userListP != null && userListP.getUsers() != null
				&& userListP.getCurrent_page() != 0) {
			page = userListP.getCurrent_page() + 1;
			if (page >= userListP.getTotal_page()) {
				page = userListP.getTotal_page();
			}
		}
		URL += "?" + "page" + "=" + page;

		HTTPCaller.Instance().get(UserListP.class, URL, callback);
	}

	/**
	 * Lists albums, adding user_id only when non-empty.
	 */
	@Override
	public void loadAlbum(String user_id, DataCallback<AlbumListP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/albums");
		if (!TextUtils.isEmpty(user_id)) {
			URL += "?" + "user_id" + "=" + user_id;

		}
		HTTPCaller.Instance().get(AlbumListP.class, URL, callback);
	}

	/**
	 * Unlike the other methods this uses postSync and returns the parsed result, so it blocks the
	 * calling thread until the create request finishes.
	 */
	@Override
	public AlbumListP getAlbum(String url) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/albums/create");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new NameValuePair("file_oss_url", url));
		return HTTPCaller.Instance().postSync(AlbumListP.class, URL, nvps);
	}

	/**
	 * Posts an uploaded video's OSS URL to video_auth and passes back the User response without
	 * caching it.
	 */
	@Override
	public void loadUserSummary(String file_markupload,
								final DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/video_auth");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("video_oss_url", file_markupload));
		HTTPCaller.Instance().post(User.class, URL, nvps, callback);

	}

	/**
	 * Posts the album id to albums/delete.
	 */
	@Override
	public void subscribeUser(String albumid,
							  DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/albums/delete");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("id", albumid));
		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);
	}

	/**
	 * A GET on the id_card path reads the current id-card status.
	 */
	@Override
	public void loadIdCardStatus(final DataCallback<UploadIdCard> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/users/id_card")
				+ "";
		HTTPCaller.Instance().get(UploadIdCard.class, URL, callback);
	}

	/**
	 * Sends the hand-held and plain face images to the same id_card path through postFile, both
	 * with the trailing true flag.
	 */
	@Override
	public void uploadIdCard(String face, String id_face,
							 final DataCallback<UploadIdCard> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/users/id_card");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("hold_face_image", face, true));
		nvps.add(new NameValuePair("face_image", id_face, true));
		HTTPCaller.Instance().postFile(UploadIdCard.class, URL, nvps, callback);

	}

	/**
	 * Puts message_text into the option_type query value without encoding.
	 */
	@Override
	public void loadUserOptions(String message_text,
								DataCallback<UserOptionListP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/options");
		URL += "?" + "option_type" + "=" + message_text;

		HTTPCaller.Instance()
				.get(UserOptionListP.class, URL, callback);

	}

	/**
	 * Pages through visitors using the loadUsers paging rule. user_id is appended after page only
	 * when userListP carries a non-empty one.
	 */
	@Override
	public void loadRecommendUsers(UserListP userListP,
								   DataCallback<UserListP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/visitors");
		int page = 1;
		if (userListP != null && userListP.getUsers() != null
				&& userListP.getCurrent_page() != 0) {
			page = userListP.getCurrent_page() + 1;
			if (page >= userListP.getTotal_page()) {
				page = userListP.getTotal_page();
			}
		}
		URL += "?" + "page" + "=" + page;
		if (userListP != null && !TextUtils.isEmpty(userListP.getUserId())) {
			URL += "&" + "user_id" + "=" + userListP.getUserId();

		}
		HTTPCaller.Instance().get(UserListP.class, URL, callback);
	}

	/**
	 * Posts with no form fields to fetch the comet address.
	 */
	@Override
	public void getCometUrl(final DataCallback<CometUrl> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/ws");

		HTTPCaller.Instance().post(CometUrl.class, URL, null, callback);
	}

	/**
	 * Every field is optional and sent only when non-empty, so one method serves both SMS binding
	 * and third-party binding. mobile keeps the flagged constructor.
	 */
	@Override
	public void bindPhone(String smstoken, String code, String mobile,
						  String third_type_name, String access_token, String app_id,
						  String openId, final DataCallback<User> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/contact_auth");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		if (!TextUtils.isEmpty(smstoken))
			nvps.add((new NameValuePair("sms_token", smstoken)));
		if (!TextUtils.isEmpty(code))
			nvps.add((new NameValuePair("auth_code", code)));
		if (!TextUtils.isEmpty(mobile))
			nvps.add((new NameValuePair(true, "mobile", mobile)));
		if (!TextUtils.isEmpty(third_type_name))
			nvps.add((new NameValuePair("third_name", third_type_name)));
		if (!TextUtils.isEmpty(access_token))
			nvps.add((new NameValuePair("access_token", access_token)));
		if (!TextUtils.isEmpty(app_id))
			nvps.add((new NameValuePair("app_id", app_id)));
		if (!TextUtils.isEmpty(openId))
			nvps.add((new NameValuePair("openid", openId)));
		HTTPCaller.Instance().post(User.class, URL, nvps, callback);
	}

	/**
	 * device_id is sent as contact_type, and lead_id is sent as fee only when non-empty. user_id
	 * is always sent.
	 */
	@Override
	public void resetPassword(String user_id, String device_id, String lead_id,
							  DataCallback<User> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/contact");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("user_id", user_id));
		nvps.add(new NameValuePair("contact_type", device_id));
		if (!TextUtils.isEmpty(lead_id))
			nvps.add(new NameValuePair("fee", lead_id));
		HTTPCaller.Instance().post(User.class, url, nvps, callback);
	}

	/**
	 * Posts an empty form list to anchor_auth.
	 */
	@Override
	public void deleteAccount(
			DataCallback<GeneralResultP> callback) {
		String url = RuntimeData.getInstance().getURL("/api/users/anchor_auth");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, callback);
	}

	/**
	 * Does a GET on diamond_profit. The returned User goes to the callback without replacing the
	 * cached one.
	 */
	@Override
	public void refreshUser(final DataCallback<User> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/diamond_profit");
		HTTPCaller.Instance().get(User.class, url, callback);
	}

	/**
	 * Uses the same next-page rule as loadUsers, based on the histories list.
	 */
	@Override
	public void loadDiamondHistory(DiamondHistoryListP diamondHistoryListP,
								   final DataCallback<DiamondHistoryListP> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/diamond_profit_histories");
		int page = 1;
		if (diamondHistoryListP != null
				&& diamondHistoryListP.getHistories() != null
				&& diamondHistoryListP.getCurrent_page() != 0) {
			page = diamondHistoryListP.getCurrent_page() + 1;
			if (page >= diamondHistoryListP.getTotal_page()) {
				page = diamondHistoryListP.getTotal_page();
			}
		}
		// The query is page first. year and month follow only when non-empty, so either filter can
		// be given alone.
		url += "?page=" + page;
		if (diamondHistoryListP != null && !TextUtils.isEmpty(diamondHistoryListP.getYear())) {
			url += "&year=" + diamondHistoryListP.getYear();
		}

		if (diamondHistoryListP != null && !TextUtils.isEmpty(diamondHistoryListP.getMonth())) {
			url += "&month=" + diamondHistoryListP.getMonth();
		}

		HTTPCaller.Instance().get(DiamondHistoryListP.class, url, callback);
	}

	/**
	 * Mirrors loadDiamondHistory on withdraw_histories, with the same page, year and month rules.
	 */
	@Override
	public void loadWithdrawHistory(
			WithdrawHistoryListP withdrawHistoryListP,
			final DataCallback<WithdrawHistoryListP> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/withdraw_histories");
		int page = 1;
		if (withdrawHistoryListP != null
				&& withdrawHistoryListP.getHistories() != null
				&& withdrawHistoryListP.getCurrent_page() != 0) {
			page = withdrawHistoryListP.getCurrent_page() + 1;
			if (page >= withdrawHistoryListP.getTotal_page()) {
				page = withdrawHistoryListP.getTotal_page();
			}
		}
		url += "?page=" + page;
		if (withdrawHistoryListP != null && !TextUtils.isEmpty(withdrawHistoryListP.getYear())) {
			url += "&year=" + withdrawHistoryListP.getYear();
		}

		if (withdrawHistoryListP != null && !TextUtils.isEmpty(withdrawHistoryListP.getMonth())) {
			url += "&month=" + withdrawHistoryListP.getMonth();
		}
		HTTPCaller.Instance().get(WithdrawHistoryListP.class, url, callback);
	}

	/**
	 * Form fields are filled by position: the first argument is sent as alipay, the second as name
	 * and the third as amount.
	 */
	@Override
	public void updateAvatar(String amount, String alipay, String account,
							 DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/withdraw");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new NameValuePair("alipay", amount));
		nvps.add(new NameValuePair("name", alipay));
		nvps.add(new NameValuePair("amount", account));
		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);
	}

	/**
	 * Pages feeds using the next-page rule on getFeeds, with an optional user_id filter.
	 */
	@Override
	public void loadDynamics(DynamicListP dynamicListP,
							 DataCallback<DynamicListP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/feeds");
		int page = 1;
		if (dynamicListP != null && dynamicListP.getFeeds() != null
				&& dynamicListP.getCurrent_page() != 0) {
			page = dynamicListP.getCurrent_page() + 1;
			if (page >= dynamicListP.getTotal_page()) {
				page = dynamicListP.getTotal_page();
			}
		}
		URL += "?" + "page" + "=" + page;
		if (dynamicListP != null && !TextUtils.isEmpty(dynamicListP.getUserId())) {
			URL += "&" + "user_id" + "=" + dynamicListP.getUserId();

		}

		HTTPCaller.Instance().get(DynamicListP.class, URL, callback);
	}

	/**
	 * Works like loadDynamics on users/videos. It also appends max_feed_id when non-empty, placed
	 * before user_id.
	 */
	@Override
	public void loadMyDynamics(DynamicListP dynamicListP,
							   DataCallback<DynamicListP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/users/videos");
		int page = 1;
		if (dynamicListP != null && dynamicListP.getFeeds() != null
				&& dynamicListP.getCurrent_page() != 0) {
			page = dynamicListP.getCurrent_page() + 1;
			if (page >= dynamicListP.getTotal_page()) {
				page = dynamicListP.getTotal_page();
			}
		}
		URL += "?" + "page" + "=" + page;
		if (dynamicListP != null && !TextUtils.isEmpty(dynamicListP.getMax_feed_id())) {
			URL += "&" + "max_feed_id" + "=" + dynamicListP.getMax_feed_id();

		}
		if (dynamicListP != null && !TextUtils.isEmpty(dynamicListP.getUserId())) {
			URL += "&" + "user_id" + "=" + dynamicListP.getUserId();

		}
		HTTPCaller.Instance().get(DynamicListP.class, URL, callback);
	}

	/**
	 * Each field is optional. The first argument is sent as content and the last as file_type;
	 * file_oss_url and city keep their own names.
	 */
	@Override
	public void submitFeedbackForm(String file_type, String file_oss_url,
								   String city, String message_text,
								   DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL(
				"/api/feeds/create");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		if (!TextUtils.isEmpty(file_type))
			nvps.add(new NameValuePair("content", file_type));
		if (!TextUtils.isEmpty(file_oss_url))
			nvps.add(new NameValuePair("file_oss_url", file_oss_url));
		if (!TextUtils.isEmpty(city))
			nvps.add(new NameValuePair("city", city));
		if (!TextUtils.isEmpty(message_text))
			nvps.add(new NameValuePair("file_type", message_text));

		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);

	}

	/**
	 * Posts the feed id to feeds/like. The reply is parsed as a Like.
	 */
	@Override
	public void likeContent(String style_id, DataCallback<Like> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/feeds/like");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("id", style_id));

		HTTPCaller.Instance().post(Like.class, URL, nvps, callback);
	}

	/**
	 * Posts the feed id to feeds/unlike, with the same Like reply as likeContent.
	 */
	@Override
	public void unlikeContent(String style_id, DataCallback<Like> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/feeds/unlike");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("id", style_id));

		HTTPCaller.Instance().post(Like.class, URL, nvps, callback);
	}

	/**
	 * Posts the feed id to feeds/delete.
	 */
	@Override
	public void confirmAction(String style_id,
							  DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/feeds/delete");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("id", style_id));

		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);
	}

	/**
	 * Does a GET on the user's properties, the settings that submitAuth writes.
	 */
	@Override
	public void loadProperty(DataCallback<Property> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/users/properties");
		HTTPCaller.Instance().get(Property.class, URL, callback);
	}

	/**
	 * Strings are left out when empty, and the three ints are left out when negative. Passing -1
	 * keeps a setting unchanged, while 0 or 1 is sent as its decimal text.
	 */
	@Override
	public void submitAuth(String diamond, String meter, int isOpen, int hai,
						   int strong,
						   DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/users/update_properties");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(diamond))
			nvps.add(new NameValuePair("dialog_price_diamond_per_minute",
					diamond));
		if (!TextUtils.isEmpty(meter))
			nvps.add(new NameValuePair("chat_price_diamond", meter));
		if (isOpen >= 0)
			nvps.add(new NameValuePair("only_vip_chat", isOpen+""));
		if (hai >= 0)
			nvps.add(new NameValuePair("receive_online_notify", hai+""));
		if (strong >= 0)
		nvps.add(new NameValuePair("chat_assistant", strong+""));
		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);
	}

	/**
	 * Posts the feed id to feeds/play. The reply is parsed as a Play.
	 */
	@Override
	public void playMedia(String style_id, DataCallback<Play> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/feeds/play");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("id", style_id));

		HTTPCaller.Instance().post(Play.class, URL, nvps, callback);
	}

	/**
	 * user_id and complain_type are always sent. black is added only when picture is exactly 1,
	 * and content and file_oss_url only when non-empty.
	 */
	@Override
	public void submitReport(String user_id, String complain_type,
							 String file, int picture, String touch_id,
							 DataCallback<GeneralResultP> callback) {
		String URL = RuntimeData.getInstance().getURL("/api/users/complain");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new NameValuePair("user_id", user_id));
		nvps.add(new NameValuePair("complain_type", complain_type));
		if (!TextUtils.isEmpty(file))
			nvps.add(new NameValuePair("content", file));
		if (picture == 1)
			nvps.add(new NameValuePair("black", picture+""));
		if (!TextUtils.isEmpty(touch_id))
			nvps.add(new NameValuePair("file_oss_url", touch_id));

		HTTPCaller.Instance().post(GeneralResultP.class, URL, nvps, callback);

	}

	/**
	 * Does a GET on can_withdraw and passes the parsed CanWithdraw to the callback.
	 */
	@Override
	public void loadCanWithdraw(final DataCallback<CanWithdraw> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/can_withdraw");
		HTTPCaller.Instance().get(CanWithdraw.class, url, callback);
	}

	/**
	 * Does a GET on users/about. The About result goes straight to the callback.
	 */
	@Override
	public void loadAbout(DataCallback<About> callback) {
		String url = RuntimeData.getInstance().getURL(
				"/api/users/about");
		HTTPCaller.Instance().get(About.class, url, callback);
	}
}
