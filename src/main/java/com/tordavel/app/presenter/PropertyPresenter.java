/*
 * Loads and edits the current user's asset and profile settings. loadProperty binds the fetched
 * data to the view. The update helpers all go through updateProfile, each filling one field and
 * leaving the rest at the unchanged markers; on success the server's reason is toasted before
 * onProfileUpdated. loadOptions fetches a list for a key and opens the picker that matches it.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.AbstractPresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.bean.Property;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.PropertyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:资产
 */
public class PropertyPresenter extends AbstractPresenter {
    private PropertyView view;
    private UserApi controller;
    private List<Property> properties;

    public PropertyPresenter(PropertyView view) {
        this.view = view;
        properties = new ArrayList<>();
        controller = AppController.getUserApi();
    }

    /**
     * 加载资产数据
     */
    public void loadProperty() {
        controller.loadProperty(new DataCallback<Property>() {
            @Override
            public void dataCallback(Property response) {
                if (checkResult(response, true)) {
                    if (response.getError() == 0) {
                        view.bindProperty(response);
                    } else {
                        view.showToast(response.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * 修改昵称
     */
    public void updateName(String name) {
        updateProfile(name, "", -1, -1, -1);
    }

    /**
     * 修改头像
     */
    public void updateAvatar(String avatar) {
        updateProfile("", avatar, -1, -1, -1);
    }


    /**
     * 修改显示状态
     */
    public void updateVisible(boolean selected) {
        // Example: updateVisible(true) sends ("", "", 1, -1, -1), so only the third field is
        // changed; false sends 0 there.
        updateProfile("", "", selected ? 1 : 0, -1, -1);
    }

    /**
     * 修改上线状态
     */
    public void updateOnline(boolean selected) {
        // Same mapping as updateVisible but in the fourth field: true sends 1 and false sends 0.
        updateProfile("", "", -1, selected ? 1 : 0, -1);
    }

    /**
     * 提交信息到服务器，未修改的项传空字符串或-1
     *
     * @param name      昵称（可不输入）
     * @param avatarUrl 头像（可不输入）
     */
    public void updateProfile(String name, String avatarUrl, int showMoments, int onlyCallTimeState, int commonUseOfCurrentCall) {
        // The three int fields are passed straight through without checks, so callers decide their
        // range.
        controller.submitAuth(name, avatarUrl, showMoments, onlyCallTimeState, commonUseOfCurrentCall, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP response) {
                if (checkResult(response, true)) {
                    if (response.getError() == 0) {
                        view.showToast(response.getError_reason());
                        view.onProfileUpdated();
                    } else {
                        view.showToast(response.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * 加载用户选项
     */
    public void loadOptions(final String key) {
        // key must be non-null, since the callback compares it with equals.
        controller.loadUserOptions(key, new DataCallback<UserOptionListP>() {
            @Override
            public void dataCallback(UserOptionListP object) {
                if (checkResult(object, true)) {
                    if (object.getError() == 0) {
                        // Only the two known keys open a picker. For any other key, a successful
                        // response is ignored.
                        if (key.equals("dialog_price_diamond_per_minute")) {
                            view.showVoicePricePicker(object.getList());
                        } else if (key.equals("chat_price_diamond")) {
                            view.showChatPricePicker(object.getList());
                        }
                    } else {
                        view.showToast(object.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Returns the controller's current user, not data loaded by this presenter.
     */
    public User getUser() {
        return controller.getCurrentUser();
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
