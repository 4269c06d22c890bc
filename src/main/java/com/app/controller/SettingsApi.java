/*
 * Contract for system settings and account flows: opening web or external URLs, sharing,
 * permission and input checks, lifecycle hooks for start, stop, restart and service init, update
 * checks, payments, feedback, real-name submission, login and binding, themes, push settings and
 * field updates.
 */
package com.app.controller;

import com.app.callback.LoginCallback;
import com.app.model.ShareB;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.ThirdLogin;

/**
 * 作用：SettingsApi接口,处理系统设置
 */

public interface SettingsApi {

	/**
	 *
	 * 用应用内网页打开url
	 * @param url
	 * @param needSid
	 */
	void openWebUrl(String url, boolean needSid);

	void openUrl(String link);

	void openUrlWithTitle(String url, String title);

	/* *
	 * 分享接口调用
	 * @param content 分享内容
	 */
	void shareContent(ShareB content);

	public boolean hasPermission(String permission);

	public boolean validateInput(String email);

	public void onServiceInit();

	public void logoutUser();

	public void onAppRestart();
	/**升级检测接口*/
	public void checkUpdateAsync(final boolean auto, final DataCallback<UpdateP> cb);

	public void openDb(String sid);
	public void removeTag(String tag);
	void setStatus(int status, String errMsg);
	public void saveAccount(String userName,String password);

	public ActionRouter getNotifyApi();

	/**
	 * Delivers PaymentsP, the same result type that RegionApi.getPayments uses.
	 */
	public void loadPayments(final String cctype, final DataCallback<PaymentsP> cb);

	public void loadUrlList(final DataCallback<ProtocolUrlListP> callback);

	public void submitFeedback(final DataCallback<GeneralResultP> cb);

	public void submitRealName(final String fullname, String birthday, String idNumber, String cardUrl, final DataCallback<GeneralResultP> cb);

	/**
	 * The three login and binding methods answer through LoginCallback rather than DataCallback.
	 */
	void thirdPartyLogin(final ThirdLogin payload, final String invitecode, final LoginCallback callback);

	public void loginWithCode(final String phoneNumber,final LoginCallback callback);

	public void bindAccount(final String phoneNumber,LoginCallback callback);

	public void loadThemes(final DataCallback<ClientThemesP> callback);

	void onAppStop();
	boolean isPushEnabled();

	/**
	 * Reports the outcome as a Boolean through the callback, while isPushEnabled reads the state
	 * synchronously.
	 */
	void setNotifyEnabled(boolean enabled, final DataCallback<Boolean> callback);

	void onAppStart();

	void syncClientId();

	/**
	 * Takes both the new value and originalValue, plus a notify flag.
	 */
	void updateField(String key,String val,final String originalValue,boolean notify);

	void reloadPage();

	void onPushMessage(MsgP send);

	void showAccountOffline(MsgP send);

	void resetSettings();
}
