/*
 * Pages through a user list and watches the "dialog" message channel for incoming calls. loadMore
 * sends the last response back as the next request, skips while a request is in flight and, on the
 * last page, only ends the view's loading after a short delay. The callback adds each page to the
 * kept list. The listener registered in the constructor under the class name is removed only in
 * onDestroy.
 */
package com.tordavel.app.presenter;

import android.os.Handler;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.VoiceDialogApi;
import com.app.callback.NetworkView;
import com.app.presenter.AbstractPresenter;
import com.app.message.MessageManager;
import com.app.message.MessageReceiver;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.SPManager;
import com.tordavel.app.view.FlagActionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：用户列表
 */
public class UserListPresenter4 extends AbstractPresenter implements MessageReceiver {

    private FlagActionView view;
    private VoiceDialogApi controller;
    private UserListP userList;
    private List<User> users;
    private int page = 1;
    // 请求中
    private boolean requesting = false;

    public UserListPresenter4(FlagActionView view) {
        this.view = view;
        controller = AppController.getVoiceDialogApi();
        userList = new UserListP();
        users = new ArrayList<>();
        MessageManager.getInstance().registerListener(this.getClass().getName(), "dialog", false, this);
    }

    @Override
    public void onStatusChanged(int code) {
    }

    @Override
    public void onMessagesReceived(String s, List list) {
        // Only the first item is inspected and cast to VoiceDialog; an empty or null list is
        // ignored.
        if (s.equals("dialog")) {
            if (list == null || list.size() <= 0) {
                return;
            }
            if (((VoiceDialog) list.get(0)).isCall()) {
                view.onCallReceived();
            }
        }
    }

    /**
     * 更新封面
     */
    public void updateCover(String url) {
        AppController.getMainApiImpl().requestVoiceDialog(url, "cover");
    }

    private DataCallback<UserListP> userListCallback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP response) {
            view.requestDataFinish();
            requesting = false;
            if (checkResult(response, true)) {
                if (response.getError() == 0) {
                    // If the held object has no users, for example after setUserList with a fresh
                    // request, the kept list is reset. After a response that carries users, the
                    // next page is appended.
                    if (userList.getUsers() == null) {
                        users.clear();
                    }
                    userList = response;
                    if (response.getUsers() != null) {
                        users.addAll(response.getUsers());
                    }
                    view.onDataLoaded(users.isEmpty());
                } else {
                    view.showToast(response.getError_reason());
                }
            }
        }
    };

    //加载更多
    public void loadMore() {
        // The requesting flag is set before a request and cleared first thing in the callback,
        // even for a rejected response. This blocks overlapping requests without letting a failed
        // one block later calls.
        if (requesting) {
            return;
        }
        if (userList.isLastPaged()) {
            // 最后一页
            finishLoadingDelayed();
        } else {
            requesting = true;
            AppController.getUserListApi().loadUserList(userList, userListCallback);
        }
    }

    /**
     * 加载数据结束
     */
    public void finishLoadingDelayed() {
        // A Handler built without a looper binds to the calling thread's looper, so this needs a
        // thread that has one, such as the main thread. The view's loading ends 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestDataFinish();
            }
        }, 200L);
    }

    public boolean isTransitionListShown() {
        // Reads true until hideTransitionList has written false under the same key.
        return SPManager.getInstance().getBoolean("UserTransitionList", true);
    }

    public void hideTransitionList() {
        SPManager.getInstance().putBoolean("UserTransitionList", false);
    }

    public List<User> getUsers() {
        return users;
    }

    public User getUser(int position) {
        return users.get(position);
    }

    public void setUserList(UserListP userList) {
        this.userList = userList;
    }

    public boolean isAuthVersion9() {
        //是否为审核版本
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    public String getXCode() {
        return RuntimeData.getInstance().getAppConfig().xCode;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unregisterListener(this.getClass().getName());
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
