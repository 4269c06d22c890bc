/*
 * Backs the profile-edit step. The screen hands a User to setUser and fills it, and saveProfile
 * sends its sex, nickname, age, avatar URL, province and city to the server, going to the main
 * screen on success. loadProvinces and loadOptions fetch choice lists for the ProvinceView.
 * setUser must come before saveProfile, which reads the user's fields directly.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.RegionApi;
import com.app.controller.UserApi;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.ProvinceListP;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.ProvinceView;

public class UserInfoEditPresenter extends BasePresenter {

    private User user;
    private ProvinceView view;
    private UserApi userController;
    private RegionApi regionController;

    public UserInfoEditPresenter(ProvinceView view) {
        this.view = view;
        if (userController == null) {
            userController = AppController.getUserApi();
        }
        regionController = AppController.getRegionApi();
    }

    public void saveProfile() {
        // Sex is turned into a string by concatenation; a null user makes this line throw before
        // any request is sent.
        userController.registerUserWithInvite(user.getSex() + "",
                user.getNickname(), user.getAge(), user.getAvatar_url(),
                user.getProvince_id(), user.getCity_id(),
                new DataCallback<User>() {
                    @Override
                    public void dataCallback(User object) {
                        onProfileSaved(object);
                    }

                    public void onProfileSaved(User result) {
                        // requestDataFinish runs before the response check, so the loading state
                        // ends whether or not the save succeeded.
                        view.requestDataFinish();
                        if (checkResponse(result, true)) {
                            if (result.getError() == 0) {
                                view.goToMain();
                            } else {
                                view.showToast(result.getError_reason());
                            }
                        }
                    }
                });
    }

    public void loadProvinces() {
        regionController.loadProvinces(new DataCallback<ProvinceListP>() {
            @Override
            public void dataCallback(ProvinceListP object) {
                onProvincesLoaded(object);
            }

            public void onProvincesLoaded(ProvinceListP result) {
                // As in saveProfile, requestDataFinish runs first, so the loading state ends
                // whatever the result.
                view.requestDataFinish();
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        view.showProvinces(result.getProvinces());
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Every key is sent to the server, but on success only the "age" key passes its list to the
     * view; other keys load without showing anything. key must be non-null, since equals is called
     * on it.
     */
    public void loadOptions(final String key) {
        userController.loadUserOptions(key, new DataCallback<UserOptionListP>() {
            @Override
            public void dataCallback(UserOptionListP object) {
                onOptionsLoaded(object);
            }

            public void onOptionsLoaded(UserOptionListP result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        if (key.equals("age"))
                            view.showOptions(result.getList());
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Stores the reference itself, so saveProfile sends whatever the object holds at the time it
     * is called.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
