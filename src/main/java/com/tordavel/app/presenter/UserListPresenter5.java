/*
 * Pages the user's friends through UserApi.loadFriends into one list shown by FlagView3, and
 * removes a single friend with dismissNotice. userList holds the last page response and is passed
 * back to continue paging. refresh clears its users so the shared callback empties the list before
 * appending. At the last page, loadMore sends nothing and only ends the view's loading state after
 * a short delay.
 */
package com.tordavel.app.presenter;

import android.os.Handler;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.Presenter;
import com.tordavel.app.view.FlagView3;

import java.util.ArrayList;
import java.util.List;

public class UserListPresenter5 extends Presenter {
    private FlagView3 view;
    private UserListP userList;
    private List<User> users;

    private UserApi userController;

    public UserListPresenter5(FlagView3 view) {
        this.view = view;
        userList = new UserListP();
        users = new ArrayList<>();
        userController = AppController.getUserApi();
    }

    /**
     * Shared by refresh and loadMore. A null users list on the previous response means a refresh,
     * so the accumulated list is cleared first. For example, refresh then loadMore gives page 1,
     * and then page 1 plus page 2.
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
            } else {
                view.showToast(responseInfo.getError_reason());
            }
        }
    };

    public void refresh() {
        userList.setUsers(null);
        userController.loadFriends(userList, userListCallback);
    }

    public void loadMore() {
        // No request is made on the last page. finishLoadingDelayed still ends the view's loading
        // state.
        if (userList.isLastPaged()) {
            finishLoadingDelayed();
        } else {
            userController.loadFriends(userList, userListCallback);
        }
    }

    public void deleteUser(final int position) {
        // getUser throws for a position outside the list, so an invalid position fails before any
        // request is sent.
        final User user = getUser(position);
        userController.dismissNotice(user.getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP responseInfo) {
                handleResult(responseInfo);
            }

            public void handleResult(GeneralResultP result) {
                if (!isValidResponse(result, true)) {
                    return;
                }
                int err = result.getError();
                if (err == 0) {
                    // Removes the user captured when the request was sent, even if the list
                    // changed meanwhile.
                    users.remove(user);
                    view.dataChanged(users.isEmpty());
                } else {
                    view.showToast(result.getError_reason());
                }
            }
        });
    }

    public void finishLoadingDelayed() {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one. The view's loading state ends 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestDataFinish();
            }
        }, 200);
    }

    public List<User> getUsers() {
        return users;
    }

    public User getUser(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return users.get(index);
    }




    @Override
    public NetworkView getView() {
        return view;
    }
}
