/*
 * Loads a user's feed list into a list kept for the view. setUserId must be called before
 * loadMore, which reuses the last response as the request object after clearing its feeds and
 * stamping the user id. The shared callback ends the view's loading state, rebuilds the kept list
 * from the response and reports whether it is empty. deleteFeed only forwards the position to the
 * view.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.DataCallback;
import com.app.controller.AppController;
import com.app.controller.UserApi;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.DynamicListP;
import com.app.model.protocol.bean.Dynamic;
import com.tordavel.app.view.VideoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：用户动态列表
 */
public class DynamicListPresenter extends BasePresenter {

    private VideoListView view;
    private UserApi controller;
    /**
     * Holds the last successful response, which loadMore sends back as the next request.
     */
    private DynamicListP feedList;
    private List<Dynamic> feeds;
    //用户id
    private String userId;

    public DynamicListPresenter(VideoListView view) {
        this.view = view;
        feedList = new DynamicListP();
        feeds = new ArrayList<>();
        controller = AppController.getUserApi();
    }

    private DataCallback<DynamicListP> feedsCallback = new DataCallback<DynamicListP>() {
        @Override
        public void dataCallback(DynamicListP response) {
            view.requestDataFinish();
            if (checkResult(response, true)) {
                if (response.getError() == 0) {
                    // loadMore nulls the feeds on this same object before sending, so while it is
                    // still held the kept list is cleared and the response replaces the shown
                    // feeds instead of adding to them.
                    if (feedList.getFeeds() == null) {
                        feeds.clear();
                    }
                    feedList = response;
                    if (response.getFeeds() != null) {
                        feeds.addAll(response.getFeeds());
                    }
                    view.updateEmptyView(feeds.isEmpty());
                } else {
                    view.showToast(response.getError_reason());
                }
            }
        }
    };

    /**
     * 加载动态列表
     */
    public void loadMore() {
        feedList.setFeeds(null);
        feedList.setUserId(userId);
        controller.loadMyDynamics(feedList, feedsCallback);
    }

    /**
     * 删除动态
     */
    public void deleteFeed(int position) {
        view.openTikTok(position);
    }

    public List<Dynamic> getFeeds() {
        return feeds;
    }

    public Dynamic getFeed(int position) {
        return feeds.get(position);
    }

    @Override
    public NetworkView getView() {
        return view;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
