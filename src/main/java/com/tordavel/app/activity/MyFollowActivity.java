/*
 * Shows the users the current user follows in a pull-to-refresh list backed by UserListPresenter2
 * and FollowListAdapter2. Pull and load-more gestures call refresh and loadMore on the presenter,
 * and requestDataFinish stops both indicators. Through the IndexedStatusView callbacks the
 * presenter can toggle the empty view, redraw one row, or open a chat or profile for a list index,
 * which is resolved to a user id through presenter.getUser.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.presenter.BasePresenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.FollowListAdapter2;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.UserListPresenter2;
import com.tordavel.app.view.IndexedStatusView;

public class MyFollowActivity extends BaseActivity implements IndexedStatusView {
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private UserListPresenter2 presenter;
    private FollowListAdapter2 adapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();

            if (vId == R.id.view_top_left) {
                finish();
            }
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refresh();
        }

        @Override
        public void onLoading() {
            presenter.loadMore();
        }
    };

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new UserListPresenter2(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_follow);
        super.onCreateContent(savedInstanceState);

        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the presenter itself, so both read the same user list.
        adapter = new FollowListAdapter2(this, presenter);
        recyclerView.setAdapter(adapter);

        // The first page loads through the same refresh path that a pull gesture uses.
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.my_follow);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void showEmpty(boolean isShow) {
        if (isShow) {
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the empty view's space in the layout; either branch then redraws the
            // whole list.
            findViewById(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void notifyItemChanged(int position) {
        // Redraws a single row instead of the whole list, e.g. after one user's follow state
        // changes.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void openChat(int position) {
        // Both navigation callbacks pass only the user id taken from the list at the given index.
        goTo(P2PChatActivity.class, presenter.getUser(position).getId());
    }

    @Override
    public void openProfile(int position) {
        goTo(UserDetailActivity.class, presenter.getUser(position).getId());
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are stopped because the finished request could have come from either
        // gesture.
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }
}
