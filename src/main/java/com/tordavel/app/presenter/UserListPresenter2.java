/*
 * Backs an IndexedStatusView that lists users page by page and lets each row switch its following
 * state. userListData acts as the paging cursor and is replaced by each accepted reply, while
 * users gathers the entries of every page. Rows are addressed by position in users. Follow changes
 * update the cached User and then ask the view to redraw that one row.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.AppController;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.tordavel.app.view.IndexedStatusView;

import java.util.ArrayList;
import java.util.List;

public class UserListPresenter2 extends BasePresenter {

    private UserApi model;
    private IndexedStatusView view;
    private UserListP userListData;
    private List<User> users;

    public UserListPresenter2(IndexedStatusView view) {
        this.view = view;

        userListData = new UserListP();
        users = new ArrayList<User>();
        model = AppController.getUserApi();
    }

    /**
     * Nulling the cursor's users tells the callback to discard the old entries when the reply
     * comes in.
     */
    public void refresh() {
        userListData.setUsers(null);
        model.loadUsers(userListData, listCallback);
    }

    /**
     * Past the last page, loading ends at once instead of sending another request.
     */
    public void loadMore() {
        if (userListData.isLastPaged()) {
            view.requestDataFinish();
        } else {
            model.loadUsers(userListData, listCallback);
        }
    }

    /**
     * Shared by refresh and loadMore. requestDataFinish comes first, so the loading state ends
     * even for a rejected reply. Example: with 30 collected users, a loadMore reply holding 10
     * more leaves 40, and showEmpty receives false.
     */
    private DataCallback<UserListP> listCallback = new DataCallback<UserListP>() {

        @Override
        public void dataCallback(UserListP data) {
            onUserListLoaded(data);
        }

        public void onUserListLoaded(UserListP d) {
            view.requestDataFinish();
            if (checkResponse(d, true)) {
                if (d.getError() == 0) {
                    // a null user list marks a fresh load, so the old entries are dropped
                    if (userListData.getUsers() == null) {
                        users.clear();
                    }
                    userListData = d;
                    if (d.getUsers() != null) {
                        users.addAll(d.getUsers());
                    }
                    view.showEmpty(users.isEmpty());
                } else {
                    view.showToast(d.getError_reason());
                }
            }
        }
    };

    /**
     * Picks the request from the row's current cached state. Nothing blocks a second tap before
     * the first reply arrives.
     */
    public void toggleFollow(int position) {
        User user = getUser(position);
        if (user.isFollowing()) {
            unfollow(position);
        } else {
            follow(position);
        }
    }

    /**
     * The reply updates whichever user sits at position when it arrives, because the user is
     * looked up again rather than kept. A refresh in between can change that user or leave the
     * index out of range.
     */
    public void follow(final int position) {
        model.unlikeUser(getUser(position).getId(), new DataCallback<GeneralResultP>() {

            @Override
            public void dataCallback(GeneralResultP data) {
                onResult(data);
            }

            public void onResult(GeneralResultP d) {
                if (checkResponse(d, true)) {
                    if (d.getError() == 0) {
                        getUser(position).setFollowing(true);
                        view.notifyItemChanged(position);
                    } else {
                        view.showToast(d.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Mirrors follow: on success the cached flag becomes false and only that row is redrawn.
     */
    public void unfollow(final int position) {
        model.reportUserAbuse(getUser(position).getId(),
                new DataCallback<GeneralResultP>() {

                    @Override
                    public void dataCallback(GeneralResultP data) {
                        onResult(data);
                    }

                    public void onResult(GeneralResultP d) {
                        if (checkResponse(d, true)) {
                            if (d.getError() == 0) {
                                getUser(position).setFollowing(false);
                                view.notifyItemChanged(position);
                            } else {
                                view.showToast(d.getError_reason());
                            }
                        }
                    }
                });
    }

    public void navigateToProfile(int position) {
        view.openProfile(position);
    }

    public void navigateToChat(int position) {
        view.openChat(position);
    }

    /**
     * Returns the live list itself, so later loads and refreshes change what the caller holds.
     */
    public List<User> getUsers() {
        return this.users;
    }

    public User getUser(int position) {
        return users.get(position);
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
