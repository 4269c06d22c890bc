/*
 * Loads a list of users into a list kept for the view. loadMore reuses the last response as the
 * next request object after clearing its users. The callback ends the view's loading state,
 * rebuilds the kept list and tells the view whether it is empty. removeFan only forwards the index
 * to the view, and getUser() reads the current user from the controller.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.AbstractPresenter;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.IndexedFlagView3;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：粉丝列表
 */
public class FansListPresenter extends AbstractPresenter {

    private IndexedFlagView3 view;
    private UserApi controller;
    private UserListP userList;
    private List<User> users;

    public FansListPresenter(IndexedFlagView3 view) {
        this.view = view;
        userList = new UserListP();
        users = new ArrayList<>();
        controller = AppController.getUserApi();
    }

    private DataCallback<UserListP> fansCallback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP response) {
            view.requestDataFinish();
            if (checkResult(response, true)) {
                if (response.getError() == 0) {
                    // Because loadMore sets the request's users to null, this check finds null
                    // while that object is still held. The kept list is then cleared before the
                    // new users are added.
                    if (userList.getUsers() == null) {
                        users.clear();
                    }
                    userList = response;
                    if (response.getUsers() != null) {
                        users.addAll(response.getUsers());
                    }
                    view.refreshList(users.isEmpty());
                } else {
                    view.showToast(response.getError_reason());
                }
            }
        }
    };

    public void loadMore() {
        userList.setUsers(null);
        controller.loadRecommendUsers(userList, fansCallback);
    }

    public User getUser() {
        return controller.getCurrentUser();
    }

    public void removeFan(int index) {
        view.onFanRemoved(index);
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the kept list.
     */
    public User getUser(int index) {
        return users.get(index);
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
