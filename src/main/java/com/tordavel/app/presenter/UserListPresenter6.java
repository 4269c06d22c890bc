/*
 * Shows a paged list of users and lets the user toggle follow on them. userList is both the paging
 * request sent to loadUsers and, after each success, the last page received; users accumulates the
 * entries of every loaded page. reloadUsers marks a fresh start by nulling userList's users, which
 * the shared callback reads to clear the accumulated list first. toggleFollow picks one of two
 * calls by the user's current flag and changes that flag only after a success.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.IndexedPairView;

import java.util.ArrayList;
import java.util.List;

public class UserListPresenter6 extends BaseDataPresenter {

	private IndexedPairView view;
	/**
	 * Request and paging state in one object. It is replaced by every successful response, so
	 * loadMoreUsers asks for the page after it.
	 */
	private UserListP userList;
	private List<User> users;
	private UserApi dataController;

	public UserListPresenter6(IndexedPairView view) {
		this.view = view;
		userList = new UserListP();
		users = new ArrayList<User>();
		dataController = AppController.getUserApi();
	}
	
	public void reloadUsers() {
		// A null users list is the reload marker the callback checks before adding results.
		userList.setUsers(null);
		dataController.loadUsers(userList, userListCallback);
	}
	
	public void loadMoreUsers() {
		// On the last page no request is sent, but requestDataFinish still ends the loading state.
		if (userList.isLastPaged()) {
			view.requestDataFinish();
		} else {
			dataController.loadUsers(userList, userListCallback);
		}
	}
	
	/**
	 * toggle follow state
	 * @param position
	 */
	public void toggleFollow(int position) {
		// Example: a user with isFollowing true goes to unfollowUser, which on success sets the
		// flag to false and redraws that row.
		if (getUser(position).isFollowing()) {
			unfollowUser(position);
		} else {
			followUser(position);
		}
	}
	
	/**
	 * 收藏用户
	 * @param position
	 */
	public void followUser(final int position) {
		// The position is captured and used again when the reply arrives, so it must still point
		// to the same user then.
		dataController.unlikeUser(getUser(position).getId(), new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(final GeneralResultP data) {
				if (checkResult(data, true)) {
					if (data.getError() == 0) {
						getUser(position).setFollowing(true);
						view.refreshItem(position);
					}else{
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}
	
	/**
	 * 取消收藏用户
	 * @param position
	 */
	public void unfollowUser(final int position) {
		// On error 0 the local flag is set to false and only that row is redrawn.
		dataController.reportUserAbuse(getUser(position).getId(), new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(final GeneralResultP data) {
				if (checkResult(data, true)) {
					if (data.getError() == 0) {
						getUser(position).setFollowing(false);
						view.refreshItem(position);
					}else{
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}

	public void notifyUserChanged(int position) {
		view.onUserChanged(position);
	}

	public void notifyUserRemoved(int position) {
		view.onUserRemoved(position);
	}

	private DataCallback<UserListP> userListCallback = new DataCallback<UserListP>() {
		@Override
		public void dataCallback(final UserListP data) {
			// Runs before checkResult so the loading state always ends.
			view.requestDataFinish();
			if (checkResult(data, true)) {
				if (data.getError() == 0) {
					// Reads the old request object before it is replaced below; this is true after
					// reloadUsers has nulled its users.
					if (userList.getUsers() == null) {
						users.clear();
					}
					
					// The response becomes the next request, carrying its paging state forward.
					userList = data;
					if (data.getUsers() != null) {
						users.addAll(data.getUsers());
					}
					view.showEmpty(users.isEmpty());
				} else {
					view.showToast(data.getError_reason());
				}
			}
		}
	};

	public List<User> getUsers() {
		return users;
	}

	public User getUser(int position) {
		return users.get(position);
	}

	@Override
	public NetworkView getView() {
		return view;
	}
}
