/*
 * Shows one user's videos in a two-column grid, with a DynamicListPresenter that takes this
 * fragment as its VideoListView and is shared with the adapter. searchKeyword sets the user id and
 * loads. onResume re-derives the empty label from the presenter's feed list. openTikTok stores the
 * whole feed list in the app controller under "videos" and opens TikTokActivity with the tapped
 * index.
 */
package com.tordavel.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.presenter.BasePresenter;
import com.app.ui.BaseNetView;
import com.tordavel.app.R;
import com.tordavel.app.adapter.UserVideoAdapter;
import com.tordavel.app.activity.TikTokActivity;
import com.tordavel.app.presenter.DynamicListPresenter;
import com.tordavel.app.view.VideoListView;

/**
 * @title: 视频
 */
public class UserVideoFragment extends BaseNetView implements VideoListView {

    private DynamicListPresenter presenter;
    private UserVideoAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected BasePresenter createPresenter() {
        // Created lazily, so the adapter and the fragment share one presenter.
        if (presenter == null) presenter = new DynamicListPresenter(this);
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_video, null);
        setRootView(layoutView);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // Two spans, vertical and not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new UserVideoAdapter(getActivity(), presenter));
        return layoutView;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-syncs the empty label and the adapter with the current feed list.
        updateEmptyView(presenter.getFeeds().isEmpty());
    }

    @Override
    public void updateEmptyView(boolean showEmpty) {
        if (showEmpty) {
            findView(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.tv_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openTikTok(int index) {
        // 把视频列表交给播放页，再传入点击的位置
        presenter.getAppController().putSetting("videos", presenter.getFeeds());
        openActivityWithString(TikTokActivity.class, index + "");
    }

    public void searchKeyword(String str) {
        if (!this.isAdded() || getContext() == null)
            return;
        presenter.setUserId(str);
        // Sets the id first, then calls loadMore.
        presenter.loadMore();
    }
}
