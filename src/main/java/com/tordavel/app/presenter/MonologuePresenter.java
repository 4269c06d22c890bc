/*
 * Saves the user's monologue. updateMonologue sends the text through the user API and, on error 0,
 * writes it into the runtime user data and tells the view it was saved. A null or empty text is
 * sent as "", but the original value is what gets stored locally.
 */
package com.tordavel.app.presenter;

import android.text.TextUtils;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.SimpleActionView2;

public class MonologuePresenter extends BaseDataPresenter {

	private SimpleActionView2 view;
	private UserApi dataController;

	public MonologuePresenter(SimpleActionView2 view) {
		this.view = view;
		if (dataController == null) {
			dataController = AppController.getUserApi();
		}
	}

	public void updateMonologue(final String monologue) {
		// Example: null is sent as "", yet on success setMonologue receives null, because the
		// callback uses the captured parameter.
		dataController.loadUserProfile(TextUtils.isEmpty(monologue) ? "" : monologue,new DataCallback<User>() {
			@Override
			public void dataCallback(User data) {
				if (checkResult(data, true)) {
					if (data.getError()==0) {
						// Local data changes only after the server has accepted the update.
						BaseRuntimeData.getInstance().setMonologue(monologue);
						view.onMonologueSaved();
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
