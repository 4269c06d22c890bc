/*
 * Saves a new nickname. updateNickname sends it through the user API and, only on error 0, copies
 * it into the runtime user data before notifying the view; other errors show the reason.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.SimpleActionView3;

public class NicknamePresenter extends BaseDataPresenter {

	private SimpleActionView3 view;
	private UserApi dataController;

	public NicknamePresenter(SimpleActionView3 view) {
		this.view = view;
		if (dataController == null) {
			dataController = AppController.getUserApi();
		}
	}

	/**
	 * 更新昵称接口
	 * @param nickname 昵称
	 */
	public void updateNickname(final String nickname) {
		dataController.loadUserByName(nickname, new DataCallback<User>() {
			@Override
			public void dataCallback(User data) {
				if (checkResult(data, true)) {
					if (data.getError() == 0) {
						// The captured parameter is stored, not a value from the reply, so the
						// local nickname is exactly what was sent.
						BaseRuntimeData.getInstance().setNickname(nickname);
						view.onNicknameSaved();
					}else{
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}

	public String getXCode() {
		return RuntimeData.getInstance().getAppConfig().xCode;
	}

	public User getUser() {
		return dataController.getCurrentUser();
	}

	@Override
	public NetworkView getView() {
		return view;
	}
}
