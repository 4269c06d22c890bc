/*
 * Sends a content string with a mobile id and code through the user API, hands the returned User
 * to a UserDetailView, and exposes the app's xCode.
 */
package com.tordavel.app.presenter;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.app.callback.NetworkView;
import com.tordavel.app.view.UserDetailView;

public class ProfileEditPresenter extends BaseDataPresenter {
	private UserApi controller;
	private UserDetailView view;

	public ProfileEditPresenter(UserDetailView view) {
		this.view = view;
		controller = AppController.getUserApi();
	}

	public void saveProfile(String content, String mobile_id, String mobile_code) {
		controller.resetPassword(content, mobile_id, mobile_code,new DataCallback<User>() {
			@Override
			public void dataCallback(User result) {
				// Only the base check is applied and the error field is not read, so
				// onContactResult receives both successful and failed replies and has to check the
				// error itself.
				if (!checkCallbackData(result,true)){
					return;
				}
				view.onContactResult(result);
			}
		});
	}


	public String getXCode() {
		return RuntimeData.getInstance().getAppConfig().xCode;
	}

	@Override
	public NetworkView getView() {
		return view;
	}
}
