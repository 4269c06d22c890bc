/*
 * Loads a user list for an IndexedFlagView through loadUsers and keeps it in users, with
 * lastResponse carrying the request state. There is no loadMore here, so each refresh leads to a
 * reply that replaces the list.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseViewPresenter;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.IndexedFlagView;

import java.util.ArrayList;
import java.util.List;

public class UserListPresenter extends BaseViewPresenter {
	private IndexedFlagView view;
	private UserListP lastResponse;
	private List<User> users;
	private UserApi controller;

	private DataCallback<UserListP> userListCallback = new DataCallback<UserListP>() {
		@Override
		public void dataCallback(UserListP object) {
			onUsersLoaded(object);
		}

		public void onUsersLoaded(UserListP result) {
			view.requestDataFinish();
			if (!checkResult(result, true)) {
				return;
			}
			if (result.getError() == 0) {
				// This tests the previous response, whose users refresh has just nulled, so the
				// list is cleared before the new users are added.
				if (lastResponse.getUsers() == null) {
					users.clear();
				}
				lastResponse = result;
				if (result.getUsers() != null) {
					users.addAll(result.getUsers());
				}
				view.updateEmptyState(users.isEmpty());
			} else {
				view.showToast(result.getError_reason());
			}
		}
	};

	public UserListPresenter(IndexedFlagView view) {
		this.view = view;
		lastResponse = new UserListP();
		users = new ArrayList<User>();
		controller = AppController.getUserApi();
	}

	public void refresh() {
		lastResponse.setUsers(null);
		// Follow type 2 is set on the request object before every refresh, so each request carries
		// it.
		lastResponse.setFollowType(2);
		controller.loadUsers(lastResponse, userListCallback);
	}

	public User getCurrentUser() {
		return controller.getCurrentUser();
	}

	public void openUserProfile(int position) {
		view.showUserProfile(position);
	}

	public List<User> getUsers() {
		return users;
	}

	public User getUser(int position) {
		// Throws if the position is outside the current list, which changes only when a reply
		// arrives.
		return users.get(position);
	}

	@Override
	public NetworkView getView() {
		return view;
	}

}
