/*
 * Loads a user list with follow type 1 into a list kept for the view, sending the last response
 * back as the next request object after clearing its users. The callback ends the view's loading
 * state, rebuilds the kept list and reports whether it is empty. removeFollow only forwards the
 * index, and getUser() reads the controller's current user.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.AbstractPresenter;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.IndexedFlagView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：关注列表
 */
public class FollowListPresenter2 extends AbstractPresenter {

    private IndexedFlagView2 view;
    private UserApi controller;
    private UserListP userList;
    private List<User> users;

    public FollowListPresenter2(IndexedFlagView2 view) {
        this.view = view;
        userList = new UserListP();
        users = new ArrayList<>();
        controller = AppController.getUserApi();
    }

    private DataCallback<UserListP> followCallback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP response) {
            view.requestDataFinish();
            if (checkResult(response, true)) {
                if (response.getError() == 0) {
                    // loadMore nulls the users on the held request object, so this check finds
                    // null and the kept list is cleared before the response's users are added.
                    if (userList.getUsers() == null) {
                        users.clear();
                    }
                    userList = response;
                    if (response.getUsers() != null) {
                        users.addAll(response.getUsers());
                    }
                    view.onDataLoaded(users.isEmpty());
                } else {
                    view.showToast(response.getError_reason());
                }
            }
        }
    };

    public void loadMore() {
        userList.setUsers(null);
        // Set on each call because the callback replaces the held object with the response.
        userList.setFollowType(1);
        controller.loadUsers(userList, followCallback);
    }

    public User getUser() {
        return controller.getCurrentUser();
    }

    public void removeFollow(int index) {
        // Only notifies the view; the kept users list is left untouched here.
        view.onFollowRemoved(index);
    }

    public List<User> getUsers() {
        return users;
    }

    public User getUser(int index) {
        return users.get(index);
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
