/*
 * Backs a profile screen: it loads and shows the current user, refreshes that user's online status
 * from a detail lookup, and checks whether an app update exists. Each call reports its result
 * through the UserStatusView and shows errors as toasts, and the presenter keeps no state beyond
 * the view and the UserApi.
 */
package com.tordavel.app.presenter;

import android.text.TextUtils;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BasePresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.UserStatusView;

public class ProfilePresenter extends BasePresenter {

    private UserApi userController;
    private UserStatusView view;
    public ProfilePresenter(UserStatusView view) {
        this.view = view;
        userController = AppController.getUserApi();
    }

    /**
     * Calls loginByAccount with an empty id and, on success, shows the returned user.
     */
    public void loadCurrentUser() {
        userController.loginByAccount("",new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                onUserLoaded(object);
            }

            public void onUserLoaded(User result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        view.showUser(result);
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Looks up user id through loadUserDetail, then copies only the online status onto the cached
     * current user before asking the view to refresh; the rest of the result is discarded.
     */
    public void updateOnlineStatus(int id) {
        userController.loadUserDetail(id, new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                onUserLoaded(object);
            }

            public void onUserLoaded(User result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        getCurrentUser().setOnline_status(result.getOnline_status());
                        view.refreshStatus();
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    public void checkUpdate() {
        AppController.getUpdateApi().checkUpdate(new DataCallback<UpdateP>() {
            @Override
            public void dataCallback(UpdateP object) {
                onUpdateChecked(object);
            }

            public void onUpdateChecked(UpdateP result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        // An update counts as available exactly when the result carries a
                        // non-empty file_url.
                        view.setUpdateAvailable(!TextUtils.isEmpty(result.file_url));
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    public boolean isAuthVersion() {
        BaseRuntimeData data = BaseRuntimeData.getInstance();
        return data.isAuthVersion();
    }

    public User getCurrentUser() {
        return userController.getCurrentUser();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
