/*
 * Presents a paged user list together with banners. refreshUsers and loadMoreUsers pass lastPage
 * to loadUserList with one shared callback; a refresh nulls the page's users so the callback
 * clears the list, and each response becomes the new lastPage. The first successful response also
 * writes "first_load" false to the settings, once per presenter instance. Banners load separately,
 * and several row actions only forward a position to view methods.
 */
package com.tordavel.app.presenter;

import android.os.Handler;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.UserListApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.BannerListP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.tordavel.app.adapter.UserListSource;
import com.tordavel.app.view.BannerStateView;

import java.util.ArrayList;
import java.util.List;

public class UserListPresenter3 extends BaseResponsePresenter implements UserListSource {

    private BannerStateView view;
    /**
     * Cursor for paging: the last response, or the initial empty page before any load.
     */
    private UserListP lastPage;
    private List<User> users;
    private UserListApi userController;
    private UserApi accountController;

    public UserListPresenter3(BannerStateView view) {
        this.view = view;

        lastPage = new UserListP();
        users = new ArrayList<>();
        userController = AppController.getUserListApi();
        accountController = AppController.getUserApi();
    }

    public void setPageSize(int pageSize) {
        // The size is stored on the page object that the next load sends; after a response
        // replaces lastPage, the new object's per_page is what later loads send.
        if (lastPage != null) {
            lastPage.setPer_page(pageSize);
        }
    }

    public void refreshUsers() {
        // Null users tell the callback to clear the accumulated list instead of appending.
        lastPage.setUsers(null);
        userController.loadUserList(lastPage, userListCallback);
    }

    public void loadMoreUsers() {
        if (lastPage.isLastPaged()) {
            // Nothing more to load: no request, and loading ends after 200 ms.
            finishLoadingDelayed();
        } else {
            userController.loadUserList(lastPage, userListCallback);
        }
    }

    public void loadBanners() {
        userController.loadBanners(new DataCallback<BannerListP>() {
            @Override
            public void dataCallback(BannerListP obj) {
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        view.showBanners(obj.getBanners());
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }

    public void setFilter(String filter) {
        // Passes the filter to requestVoiceDialog with an empty second argument; it does not
        // reload the user list.
        AppController.getMainApiImpl().requestVoiceDialog(filter, "");
    }

    public User getCurrentUser() {
        return accountController.getCurrentUser();
    }

    public void selectBannerAt(int position) {
        view.onUserClick(position);
    }

    public void finishLoadingDelayed() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                view.requestDataFinish();
            }
        }, 200);
    }

    public void toggleAt(int position) {
        // Despite the name, this only asks the view to open the chat for that position.
        view.showChat(position);
    }

    public void openDetailAt(int position) {
        // Forwards the position to the view's onRecordAudioRequest.
        view.onRecordAudioRequest(position);
    }

    public List<User> getUsers() {
        return users;
    }

    public boolean isAuthVersion3() {
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    public User getUser(int position) {
        return users.get(position);
    }

    /**
     * In-memory only and true for each new presenter, so the setting below is written at most once
     * per instance.
     */
    private boolean firstLoad = true;

    private DataCallback<UserListP> userListCallback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP obj) {
            // Loading ends before the response is checked, so failures also end it.
            view.requestDataFinish();
            MLog.i("devlog", "api 请求完成");
            if (checkResponse(obj, true)) {
                if (obj.getError() == 0) {
                    if (firstLoad) {
                        firstLoad = false;
                        getAppController().putSetting("first_load", false);
                    }
                    // Tests the old page: null users means refreshUsers asked for a reset.
                    if (lastPage.getUsers() == null) {
                        users.clear();
                    }
                    // The response becomes the cursor that loadMoreUsers checks with isLastPaged.
                    lastPage = obj;
                    if (obj.getUsers() != null) {
                        users.addAll(obj.getUsers());
                    }
                    view.onUsersLoaded(users.isEmpty());
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        }
    };

    public UserListP getUserList() {
        // Returns the current cursor page, which callers see replaced after each successful load.
        return lastPage;
    }

    @Override
    public NetworkView getView() {
        return view;
    }

}
