/*
 * Drives a paged fan list plus a banner strip for a BannerView. The UserListP in userList serves
 * two roles: it is the paging cursor passed to each load, and it is the last page received. The
 * users list gathers the entries of every accepted page, and the view reads them through getUsers
 * and getUser. refresh nulls the cursor's user list, and the shared callback reads that as the
 * signal to drop old entries. loadMore reuses the cursor, and past the last page it only ends the
 * view's loading state after a short delay.
 */
package com.tordavel.app.presenter;

import android.os.Handler;

import com.app.callback.NetworkView;
import com.app.controller.DataCallback;
import com.app.controller.UserListApi;
import com.app.controller.UserApi;
import com.app.controller.AppController;
import com.app.model.RuntimeData;
import com.app.model.protocol.BannerListP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.Location;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.tordavel.app.view.BannerView;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter2 extends BasePresenter {

    private UserListApi listModel;
    private UserApi userModel;
    private BannerView view;
    private UserListP userList;
    private List<User> users;

    public HomePresenter2(BannerView view) {
        this.view = view;

        userList = new UserListP();
        users = new ArrayList<User>();
        listModel = AppController.getUserListApi();
        userModel = AppController.getUserApi();
    }

    /**
     * Sets the page size on the current cursor object. Each successful load replaces userList with
     * the reply, so the setting only travels with requests that use this same object.
     */
    public void setPerPage(int perPage) {
        if (userList != null) {
            userList.setPer_page(perPage);
        }
    }

    /**
     * Keeps the cursor object but nulls its users, which makes the callback clear the collected
     * list when the reply arrives.
     */
    public void refresh() {
        userList.setUsers(null);
        listModel.loadFans(userList, listCallback);
    }

    public void loadMore() {
        if (userList.isLastPaged()) {
            finishLoadingDelayed();
        } else {
            listModel.loadFans(userList, listCallback);
        }
    }

    /**
     * Shared by refresh and loadMore. requestDataFinish runs before the check, so loading ends
     * even when the reply is rejected. Example: after two pages of 20 users, a refresh reply
     * empties users and refills it with only the new first page.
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
                    if (userList.getUsers() == null) {
                        users.clear();
                    }
                    userList = d;
                    if (d.getUsers() != null) {
                        users.addAll(d.getUsers());
                    }
                    // Passes true when nothing has been collected, for example when a fresh load
                    // returns a null or empty page.
                    view.refreshAdapter(users.isEmpty());
                } else {
                    view.showToast(d.getError_reason());
                }
            }
        }
    };

    public void loadBanners() {
        listModel.loadBanners(new DataCallback<BannerListP>() {

            @Override
            public void dataCallback(BannerListP data) {
                onBannersLoaded(data);
            }

            public void onBannersLoaded(BannerListP d) {
                if (checkResponse(d, true)) {
                    if (d.getError() == 0) {
                        view.showBanners(d.getBanners());
                    } else {
                        view.showToast(d.getError_reason());
                    }
                }
            }
        });
    }

    public void recordEvent(String action) {
        String token = "";
        AppController.getMainApiImpl().requestVoiceDialog(action, token);
    }

    public User getCurrentUser() {
        return userModel.getCurrentUser();
    }

    public void showBannerAt(int position) {
        view.openUserDetail(position);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so a caller on a thread without one
     * throws.
     */
    public void finishLoadingDelayed() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                view.requestDataFinish();
            }
        }, 200);
    }

    public void toggleFollowAt(int position) {
        view.checkAudioPermission(position);
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the collected users.
     */
    public User getUser(int position) {
        return users.get(position);
    }

    public Location getLocation2() {
        return RuntimeData.getInstance().getLocation();

    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
