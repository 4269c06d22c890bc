/*
 * Shows recommended users in a three-column grid with pull-to-refresh and load-more, driven by the
 * presenter's user list. Pull and load gestures call the presenter, the presenter reports back
 * through onUsersLoaded and requestDataFinish, and a tap opens a different screen depending on the
 * tapped user's sex.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.User;
import com.app.util.Util;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.UserListAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.UserListPresenter3;
import com.tordavel.app.util.SpacingItemDecoration;
import com.tordavel.app.view.BannerStateView;

import java.util.List;

public class RecommendUserActivity extends BaseActivity implements BannerStateView {

    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private UserListPresenter3 presenter;
    private UserListAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Pulling down reloads from the start and pulling up appends the next page; requestDataFinish
     * stops the indicators for both.
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            presenter.refreshUsers();
        }

        @Override
        public void onLoading() {
            presenter.loadMoreUsers();

        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_top_left) {
                finish();
            }
        }
    };

    @Override
    protected void onCreateContent(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_nearby_user);
        super.onCreateContent(savedInstanceState);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(gridLayoutManager = new GridLayoutManager(getActivity(), 3));
        // Adds 7 dp of spacing, converted to pixels, between grid cells.
        recyclerView.addItemDecoration(new SpacingItemDecoration(Util.dip2px(7.0F),0, 1));
        recyclerView.setAdapter(adapter = new UserListAdapter(this, presenter));
        // A page size of 21 fills exactly seven rows of three columns, and it is set before the
        // first refreshUsers so the first page already uses it.
        presenter.setPageSize(21);
        presenter.refreshUsers();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new UserListPresenter3(this);
        }
        return presenter;
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.recommend_user);
        showLeftBack(backClickListener);
        setLeftPic(R.mipmap.icon_user_detail_back, backClickListener);
        refreshLayout.setOnRefreshListener(refreshListener);

    }

    @Override
    public void onUsersLoaded(boolean isLoadMore) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserClick(int position) {
        User user = presenter.getUser(position);
        // For sex 0, the whole current list is saved under the users setting and the tapped index
        // is recorded, so the next screen can page through the list starting at that user. Any
        // other sex opens the single user's detail page by id.
        if (user.getSex() == 0) {
            presenter.getAppController().putSetting("users", presenter.getUsers());
            presenter.getUserList().setSelectIndex(position);
            goTo(UserTransitionListActivity.class, presenter.getUserList());
        } else {
            goTo(UserDetailActivity.class, user.getId());
        }
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are stopped because this callback does not say whether a refresh or a
        // load-more has just ended.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    public void showBanners(List<Banner> banners) {

    }

    @Override
    public void showChat(int headerPosition) {

    }

    @Override
    public void onRecordAudioRequest(int bannerPosition) {

    }
}
