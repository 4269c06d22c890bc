/*
 * Loads the list of selectable personal tags and saves between one and four chosen tags for the
 * current user. Saving joins the tags into one comma string and sends it through the user API. On
 * success it stores the returned tags in BaseRuntimeData before telling the view.
 */
package com.tordavel.app.presenter;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.bean.User;
import com.app.callback.NetworkView;
import com.tordavel.app.R;
import com.tordavel.app.view.StringListView;

import java.util.List;

public class PersonalTagPresenter extends BaseDataPresenter {
	private UserApi controller;
	private StringListView view;

	public PersonalTagPresenter(StringListView view) {
		this.view = view;
		controller = AppController.getUserApi();
	}

	public void loadPersonalTags() {
		controller.loadUserOptions("personal_tag",
				new DataCallback<UserOptionListP>() {
					@Override
					public void dataCallback(UserOptionListP result) {
						view.requestDataFinish();
						if (!checkCallbackData(result,true))
							return;
						if (result.getError() == 0) {
							view.showTags(result.getList());
						} else {
							view.showToast(result.getError_reason());
						}
					}
				});
	}

	public void saveTags(List<String> select_list) {
		// A null or empty selection is refused before any request is made.
		if(select_list == null || select_list.size() <= 0){
			view.showToast(R.string.please_select_min_one_tag);
			return;
		}
		//标签只能编辑至多四个
		if(select_list.size() > 4){
			view.showToast(R.string.max_four_tag);
			return;
		}
		// Each tag is followed by a comma, so ["a", "b"] becomes "a,b," with a trailing comma.
		String tags = "";
		for(String s : select_list){
			tags +=s+",";
		}
		controller.blockUser(tags, new DataCallback<User>() {
			@Override
			public void dataCallback(User result) {
				if (!checkCallbackData(result,true))
					return;
				if (result.getError() == 0) {
					// Stores the server's returned tags, not the local list, so the runtime data
					// matches what was saved.
					BaseRuntimeData.getInstance().setPersonalTags(result.getPersonal_tags());
					view.onTagsSaved();
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	@Override
	public NetworkView getView() {
		return view;
	}

	public String getXCode() {
		// Reads xCode from the shared app config, so getAppConfig must return a config here.
		return RuntimeData.getInstance().getAppConfig().xCode;
	}

	public User getUser() {
		return controller.getCurrentUser();
	}

}
