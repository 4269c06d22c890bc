/*
 * Collects profile fields in a fresh User and submits them. The constructor copies only the
 * current user's city and province names into it. The view fills the rest through getProfile
 * before submitProfile sends age, avatar, province and city ids, height, marriage and occupation.
 * loadProvinces and loadCities fill the choosers, and a successful submit replaces the runtime
 * user with the server's reply.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.RegionApi;
import com.app.controller.UserApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.ProvinceListP;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.RegionView;

public class ProfileEditPresenter2 extends BaseDataPresenter {

	private RegionView view;
	/**
	 * Working copy edited through getProfile, separate from the runtime user.
	 */
	private User profile;
	private RegionApi profileController;
	private UserApi dataController;

	public ProfileEditPresenter2(RegionView view) {
		this.view = view;
		if (dataController == null) {
			dataController = AppController.getUserApi();
		}
		profileController = AppController.getRegionApi();
		profile = new User();
		// getUser reads dataController, which is assigned above, so this order in the constructor
		// matters. All fields other than these two names start unset.
		profile.setCity_name(getUser().getCity_name());
		profile.setProvince_name(getUser().getProvince_name());
	}

	/**
	 * 提交用户资料
	 */
	public void submitProfile() {
		dataController.registerUserFull(profile.getAge(),
				profile.getAvatar_url(), profile.getProvince_id(),
				profile.getCity_id(), profile.getHeight(),
				profile.getMarriage(), profile.getOccupation(),
				new DataCallback<User>() {
					@Override
					public void dataCallback(User data) {
						if (checkResult(data, true)) {
							if (data.getError() == 0) {
								// The whole returned object replaces the stored user, not only the
								// edited fields.
								BaseRuntimeData.getInstance().setUser(data);
								view.onProfileSubmitted();
							}else{
								view.showToast(data.getError_reason());
							}
						}
					}
				});
	}
	
	/**
	 * 加载省份
	 */
	public void loadProvinces() {
		profileController.loadProvinces(new DataCallback<ProvinceListP>() {
			@Override
			public void dataCallback(ProvinceListP data) {
				// Called before checkResult so the loading state ends even when the request fails.
				view.requestDataFinish();
				if (checkResult(data, true)) {
					if (data.getError()==0) {
						view.showProvinces(data.getProvinces());
					} else {
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}	
	
	/**
	 * 按 id 加载选项列表
	 */
	public void loadCities(final String id) {
		// The id is passed back with the list so the view can tell which request the options
		// answer.
		dataController.loadUserOptions(id, new DataCallback<UserOptionListP>() {
			@Override
			public void dataCallback(UserOptionListP data) {
				if (checkResult(data, true)) {
					if (data.getError()==0) {
						view.showOptions(id,data.getList());
					}else{
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}


	public String getXCode(){
		return RuntimeData.getInstance().getAppConfig().xCode;
	}
	
	public User getProfile() {
		return profile;
	}

	public User getUser() {
		return dataController.getCurrentUser();
	}

	@Override
	public NetworkView getView() {
		return view;
	}

}
