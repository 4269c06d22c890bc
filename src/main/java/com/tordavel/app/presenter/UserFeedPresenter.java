/*
 * Pages through one user's feed entries, keeping the last server result as the paging state and
 * collecting entries into a list the view reads. setUserId must be called first, since every
 * request copies the id into the result before sending. reloadFeeds marks a fresh start by
 * clearing the result's feed list. The shared callback then clears or extends the list and updates
 * the empty view, and album preview and player opening are passed straight to the view.
 */
package com.tordavel.app.presenter;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.DynamicListP;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.Dynamic;
import com.app.callback.NetworkView;
import com.tordavel.app.view.AlbumPreviewView;

import java.util.ArrayList;
import java.util.List;

public class UserFeedPresenter extends BasePresenter {

    private AlbumPreviewView view;
    private UserApi controller;
    private List<Dynamic> feeds;
    /**
     * Reused as the request for the next page; a null feed list in it marks the next reply as a
     * first page.
     */
    private DynamicListP feedsResult;
    private String userId;
    public UserFeedPresenter(AlbumPreviewView view) {
        this.view = view;
        feedsResult = new DynamicListP();
        feeds = new ArrayList<>();
        controller = AppController.getUserApi();
    }

    public void reloadFeeds() {
        feedsResult.setFeeds(null);
        feedsResult.setUserId(userId);

        controller.loadDynamics(feedsResult, feedsCallback);
    }

    public void loadMoreFeeds() {
        if (feedsResult.isLastPaged()) {
            // On the last page the loading state ends at once and no request is made.
            view.requestDataFinish();
        } else {
            feedsResult.setUserId(userId);

            controller.loadDynamics(feedsResult, feedsCallback);
        }
    }

    private DataCallback<DynamicListP> feedsCallback = new DataCallback<DynamicListP>() {
        @Override
        public void dataCallback(DynamicListP result) {
            view.requestDataFinish();
            if (!checkCallbackData(result,true))
                return;
            if (result.getError() == 0) {
                // Checked before feedsResult is replaced, so old entries are dropped only for a
                // reply to reloadFeeds or one that follows a page with a null list.
                if (feedsResult.getFeeds() == null)
                    feeds.clear();
                feedsResult = result;
                if (result.getFeeds() != null)
                    feeds.addAll(result.getFeeds());
                view.updateEmptyView(feeds.isEmpty());
            } else {
                view.showToast(result.getError_reason());
            }
        }
    };

    //跳转到图片详情列表
    public void showAlbums(List<Album> albums, int position) {
        view.previewImages(albums, position);

    }
    public void removeFeed(int position) {
        // Only asks the view to open its player at this position; the feed list is left unchanged.
        view.openPlayer(position);
    }
    public List<Dynamic> getFeeds() {
        return feeds;
    }
    public Dynamic getFeed(int position) {
        return feeds.get(position);
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
