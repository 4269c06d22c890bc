/*
 * Loads a ranking list for a type and a period, which default to "charm" and "day". Setters change
 * those values, and loadRank sends them to searchUsers. Each successful response replaces the
 * whole users list instead of appending to it. The view is then told whether the list is empty,
 * together with the response's rank value.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserListApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.ResultMessageView;

import java.util.ArrayList;
import java.util.List;

public class RankListPresenter extends BaseResponsePresenter {

    private ResultMessageView view;
    private UserListApi controller;

    private List<User> users;

    public RankListPresenter(ResultMessageView view) {
        this.view = view;
        users = new ArrayList<>();
        controller = AppController.getUserListApi();
    }

    public void loadRank() {
        // rankType and rankPeriod are read when the request is sent; changing them afterwards does
        // not affect a request already in flight.
        controller.searchUsers(rankType, rankPeriod, new DataCallback<UserListP>() {
            @Override
            public void dataCallback(UserListP obj) {
                view.requestDataFinish();
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        // There is no paging here, so each response fully replaces the previous
                        // list.
                        users.clear();
                        if (obj.getUsers() != null) {
                            users.addAll(obj.getUsers());
                        }
                        // Emptiness is checked after the replace, so a null users list from the
                        // server reports empty.
                        view.onRankLoaded(users.isEmpty(), obj.getRank());
                    } else {
                        view.showToast(obj.getError_reason());
                    }
                }
            }
        });
    }

    public User getUser() {
        // Looks up the current user through the user API on each call instead of holding a
        // reference.
        return AppController.getUserApi().getCurrentUser();
    }

    public List<User> getUsers() {
        return users;
    }

    public User getUserAt(int position) {
        return users.get(position);
    }

    /**
     * Ranking type sent as the first searchUsers argument; a setter change applies from the next
     * loadRank.
     */
    private String rankType = "charm";

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    private String rankPeriod = "day";

    public void setRankPeriod(String rankPeriod) {
        this.rankPeriod = rankPeriod;
    }

    @Override
    public NetworkView getView() {
        return view;
    }

}
