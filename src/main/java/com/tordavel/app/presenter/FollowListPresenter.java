/*
 * Keeps a paged list of users for a follow screen and toggles the follow state of each row. search
 * and loadMoreUsers both pass the shared userList page object to loadBlacklist with one
 * userListCallback. search first nulls that object's users, which tells the callback to replace
 * the local list instead of appending to it. The callback keeps each response as the new paging
 * cursor, appends its users to the list the view reads by position, and reports whether that list
 * is empty. toggleFollow chooses follow or unfollow from the row's isFollowing flag, and each
 * changes that flag only after the server returns error 0.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.UserListApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.IndexedStatusView2;

import java.util.ArrayList;
import java.util.List;

public class FollowListPresenter extends BaseResponsePresenter {
    private IndexedStatusView2 view;
    private UserListApi controller;
    private UserApi userController;

    /**
     * Last page received from the server; null users on it marks a fresh search that must clear
     * the accumulated list.
     */
    private UserListP userList;
    private List<User> users;

    public FollowListPresenter(IndexedStatusView2 view) {
        this.view = view;

        userList = new UserListP();
        users = new ArrayList<>();
        controller = AppController.getUserListApi();
        userController = AppController.getUserApi();
    }

    public void search(String keyword) {
        this.keyword = keyword;
        userList.setKey(keyword);
        // Without this reset the callback would append the new search results after the old ones.
        userList.setUsers(null);
        controller.loadBlacklist(userList, userListCallback);
    }

    public void loadMoreUsers() {
        // The callback swaps userList for the response object, so the key set by search is written
        // again onto whichever object is current.
        userList.setKey(keyword);
        // When the last page is already loaded no request is sent, but requestDataFinish still
        // ends the view's loading state.
        if (userList.isLastPaged()) {
            view.requestDataFinish();
        } else {
            controller.loadBlacklist(userList, userListCallback);
        }
    }

    public void openProfile(int position) {
        view.showProfile(position);
    }

    public void toggleFollow(int position) {
        // Example: a row whose user has isFollowing true goes to unfollow, and one with false goes
        // to follow.
        if (getUser(position).isFollowing()) {
            unfollow(position);
        } else {
            follow(position);
        }
    }

    // 喜欢
    public void follow(final int position) {
        // Sends unlikeUser with the row user's id; on error 0 the local user is marked following
        // and only that row is refreshed through onFollowChanged.
        userController.unlikeUser(getUser(position).getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        getUser(position).setFollowing(true);
                        view.onFollowChanged(position);
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }

    // 取消喜欢
    public void unfollow(final int position) {
        // Sends reportUserAbuse with the row user's id; on error 0 the local user is marked not
        // following and that row is refreshed.
        userController.reportUserAbuse(getUser(position).getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        getUser(position).setFollowing(false);
                        view.onFollowChanged(position);
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }

    // 返回当前登录用户
    public User getUser() {
        return userController.getCurrentUser();
    }

    /**
     * Last search text; it stays null until search is called, so loadMoreUsers before any search
     * sends a null key.
     */
    private String keyword;

    public void openChat(int position) {
        view.showChat(position);
    }

    public List<User> getUsers() {
        return users;
    }

    public User getUser(int position) {
        // Positions index the list accumulated across pages; an out-of-range position throws
        // IndexOutOfBoundsException.
        return users.get(position);
    }

    private DataCallback<UserListP> userListCallback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP obj) {
            // Loading ends first, even when the response is rejected or carries an error.
            view.requestDataFinish();
            if (checkResponse(obj, true)) {
                if (obj.getError() == 0) {
                    // This tests the previous page object, not the response, because search nulls
                    // its users to request a reset.
                    if (userList.getUsers() == null) {
                        users.clear();
                    }
                    // The response becomes the cursor that the next loadMoreUsers sends and whose
                    // isLastPaged it checks.
                    userList = obj;
                    if (obj.getUsers() != null) {
                        users.addAll(obj.getUsers());
                    }
                    view.updateEmptyState(users.isEmpty());
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        }
    };

    @Override
    public NetworkView getView() {
        return view;
    }
}
