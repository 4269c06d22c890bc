/*
 * Loads a list of visitors through UserListApi into users, and sends all their ids in one
 * ChatApi.blockChat request. userList holds the last response, and refresh clears its users so the
 * callback knows to drop the accumulated list before appending. CompleteView is told when the
 * batch finishes, or at once when there is nothing to send.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.ChatApi;
import com.app.controller.DataCallback;
import com.app.controller.UserListApi;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.Presenter;
import com.tordavel.app.view.CompleteView;

import java.util.ArrayList;
import java.util.List;

public class UserBatchPresenter extends Presenter {
    private CompleteView view;
    private UserListP userList;
    private List<User> users;

    private UserListApi userController;
    private ChatApi deleteController;

    public UserBatchPresenter(CompleteView view) {
        this.view = view;
        userList = new UserListP();
        users = new ArrayList<>();
        userController = AppController.getUserListApi();
        deleteController = AppController.getChatApi();
    }
    /**
     * A null users list on the previous response object means refresh started this load, so old
     * entries are cleared before the new ones are added.
     */
    private DataCallback<UserListP> userListCallback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP responseInfo) {
            handleUserList(responseInfo);
        }

        public void handleUserList(UserListP responseInfo) {
            view.requestDataFinish();
            if (!isValidResponse(responseInfo, true)) {
                return;
            }
            int err = responseInfo.getError();
            if (err == 0) {
                if (userList.getUsers() == null) {
                    users.clear();
                }
                userList = responseInfo;
                if (responseInfo.getUsers() != null) {
                    users.addAll(responseInfo.getUsers());
                }
                view.dataChanged(users.isEmpty());
            }else{
                view.showToast(responseInfo.getError_reason());
            }
        }
    };

    public void refresh() {
        userList.setUsers(null);
        userController.loadVisitors(userList, userListCallback);
    }

    public void deleteAllUsers() {
        // With no loaded users no request is sent, and the view completes at once.
        if (users.size() <= 0) {
            view.onComplete();
            return;
        }
        String user_ids = "";
        // Builds a comma-separated id list with a trailing comma. For example, ids 5 and 9 give
        // "5,9,".
        for (User user : users) {
            user_ids += user.getId() + ",";
        }
        deleteController.blockChat(user_ids, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP responseInfo) {
                handleResult(responseInfo);
            }

            public void handleResult(GeneralResultP result) {
                if (!isValidResponse(result, true)) {
                    return;
                }
//                处理返回逻辑
                int err = result.getError();
                // On success the server's reason text is still shown as a toast before onComplete.
                // On error only the toast is shown, and the view does not complete.
                if (err == 0) {
                    view.showToast(result.getError_reason());
                    view.onComplete();
                } else {
                    view.showToast(result.getError_reason());
                }
            }
        });
    }

    public List<User> getUsers() {
        return users;
    }

    public User getUser(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return users.get(position);
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
