/*
 * Saves three privacy switches: hidden dialog video, hidden gift and hidden rank. Each update
 * turns its boolean into "1" or "0" and sends it through a different UserApi call: unfollowUser,
 * loadUserByToken and followUser respectively. On error 0 the matching flag is copied from the
 * returned User onto the shared current user. Local state changes only after the server answers,
 * and success triggers nothing on the view.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.PlainView;

public class PrivacySettingPresenter extends BaseResponsePresenter {
    private PlainView view;
    private UserApi controller;

    public PrivacySettingPresenter(PlainView view) {
        this.view = view;
        if (controller == null) {
            controller = AppController.getUserApi();
        }
    }

    // 保存视频开关
    public void updateHiddenVideo(boolean hiddenVideo) {
        // Example: true is sent as "1", false as "0".
        String value = hiddenVideo ? "1" : "0";
        // Sends the video flag through unfollowUser; the returned User carries the stored value.
        controller.unfollowUser(value, new DataCallback<User>() {
            @Override
            public void dataCallback(User obj) {
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        // 修改对话视频隐私设置
                        getUser().setHidden_dialog_video(obj.isHidden_dialog_video());
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }

    // 保存礼物开关
    public void updateHiddenGift(boolean hiddenGift) {
        String value = hiddenGift ? "1" : "0";
        // Sends the gift flag through loadUserByToken; the returned User carries the stored value.
        controller.loadUserByToken(value, new DataCallback<User>() {
            @Override
            public void dataCallback(User obj) {
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        // 修改礼物隐私设置
                        getUser().setHidden_gift(obj.isHidden_gift());
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }

    // 保存排行榜开关
    public void updateHiddenRank(boolean hiddenRank) {
        String value = hiddenRank ? "1" : "0";
        // Sends the rank flag through followUser; the returned User carries the stored value.
        controller.followUser(value, new DataCallback<User>() {
            @Override
            public void dataCallback(User obj) {
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        // 修改排行榜隐私设置
                        getUser().setHidden_rank(obj.isHidden_rank());
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Returns the shared current user that the three callbacks modify.
     */
    public User getUser() {
        return controller.getCurrentUser();
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
