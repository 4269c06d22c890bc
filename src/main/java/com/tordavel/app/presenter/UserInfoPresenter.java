/*
 * Gives a BaseContentView read access to the current user from the user API and to the xCode value
 * from the runtime app config; it sends no requests itself.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.UserApi;
import com.app.presenter.BaseViewPresenter;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.BaseContentView;

public class UserInfoPresenter extends BaseViewPresenter{
	private UserApi controller;
	private BaseContentView view;

	public UserInfoPresenter(BaseContentView view) {
		this.view = view;
		controller=AppController.getUserApi();
	}

	public User getUser() {
		return controller.getCurrentUser();
	}

	public String getXCode(){
		return RuntimeData.getInstance().getAppConfig().xCode;
	}

	@Override
	public NetworkView getView() {
		return view;
	}

}
