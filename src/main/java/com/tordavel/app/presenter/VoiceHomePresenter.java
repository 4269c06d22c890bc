/*
 * Drives a voice home screen: a paged visitor list, a banner strip and voice-dialog lookups, all
 * reported to a BannerPagerView. userList is the paging cursor and is replaced by each accepted
 * reply, while users gathers the entries of every page. refresh nulls the cursor's users so the
 * shared callback clears old entries. loadMore reuses the cursor, and past the last page it only
 * ends loading after a short delay. A fetched voice dialog is forwarded to the main API's
 * voiceCall through saveVoiceDialog.
 */
package com.tordavel.app.presenter;

import android.os.Handler;

import com.app.callback.NetworkView;
import com.app.controller.DataCallback;
import com.app.controller.UserListApi;
import com.app.controller.UserApi;
import com.app.controller.AppController;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.BannerListP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.tordavel.app.adapter.UserListSource;
import com.tordavel.app.view.BannerPagerView;

import java.util.ArrayList;
import java.util.List;

public class VoiceHomePresenter extends BasePresenter implements UserListSource {

    private UserListApi listModel;
    private UserApi userModel;
    private BannerPagerView view;
    private UserListP userList;
    private List<User> users;

    public VoiceHomePresenter(BannerPagerView view) {
        this.view = view;

        userList = new UserListP();
        users = new ArrayList<User>();
        listModel = AppController.getUserListApi();
        userModel = AppController.getUserApi();
    }

    public void refresh() {
        userList.setUsers(null);
        listModel.loadVisitors(userList, listCallback);
    }

    /**
     * On the last page no request is sent, and the view's loading state is still ended through the
     * delayed post.
     */
    public void loadMore() {
        if (userList.isLastPaged()) {
            finishLoadingDelayed();
        } else {
            listModel.loadVisitors(userList, listCallback);
        }
    }

    /**
     * Shared by refresh and loadMore. requestDataFinish runs before checkResponse, so a rejected
     * reply still ends loading. Example: a refresh returning an empty page clears users, and
     * showEmpty receives true.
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
                    view.showEmpty(users.isEmpty());
                } else {
                    view.showToast(d.getError_reason());
                }
            }
        }
    };

    /**
     * Applies to the current cursor object only. The next successful load swaps in the reply's own
     * UserListP.
     */
    public void setPerPage(int perPage) {
        if (userList != null) {
            userList.setPer_page(perPage);
        }
    }

    /**
     * Banners are passed straight to the view and are not kept here.
     */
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

    public void fetchVoiceDialog(String id) {
        String uid = "";
        AppController.getVoiceDialogApi().loadVoiceDialogWithOwner(id, uid, new DataCallback<VoiceDialog>() {

            @Override
            public void dataCallback(VoiceDialog data) {
                onDialogLoaded(data);
            }

            // In this callback requestDataFinish runs only after checkResponse accepts the reply,
            // unlike the list callback.
            public void onDialogLoaded(VoiceDialog d) {
                if (checkResponse(d, true)) {
                    view.requestDataFinish();
                    if (d.getError() == 0) {
                        saveVoiceDialog(d);
                    } else {
                        view.showToast(d.getError_reason());
                    }
                }
            }
        });
    }

    public User getCurrentUser() {
        return userModel.getCurrentUser();
    }

    public void saveVoiceDialog(VoiceDialog d) {
        AppController.getMainApiImpl().voiceCall(d);
    }

    public void selectBannerAt(int position) {
        view.openBannerAt(position);
    }

    /**
     * new Handler() attaches to the calling thread's Looper, so this must be called on a thread
     * that has one.
     */
    public void finishLoadingDelayed() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                view.requestDataFinish();
            }
        }, 200);
    }

    public void toggleAt(int position) {
        view.updateItem(position);
    }

    public void openDetailAt(int position) {
        view.checkAudioPermission(position);
    }

    public boolean isAuthVersion3() {
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    /**
     * Exposes the cursor itself, which is replaced after every accepted load, so a held reference
     * can go stale.
     */
    public UserListP getUserList() {
        return userList;
    }

    /**
     * Returns the live list, which refreshes clear and later pages extend.
     */
    public List<User> getUsers() {
        return users;
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside the collected users.
     */
    public User getUser(int position) {
        return users.get(position);
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
