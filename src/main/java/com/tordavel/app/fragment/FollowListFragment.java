/*
 * Shows a pull-to-refresh vertical list of users held by a UserListPresenter6 and opens a chat or
 * detail screen when a row is acted on. onCreateView binds a FollowListAdapter to the presenter,
 * and initData wires pull-down to reloadUsers and pull-up to loadMoreUsers. The presenter calls
 * back through the IndexedPairView methods. showEmpty toggles the empty placeholder and redraws
 * the rows, refreshItem redraws one row, and the two position callbacks look up the user and open
 * an activity with its id. requestDataFinish closes both refresh spinners after each request.
 */
package com.tordavel.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.ui.BaseNetView;
import com.app.presenter.BasePresenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.activity.P2PChatActivity;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.adapter.FollowListAdapter;
import com.tordavel.app.presenter.UserListPresenter6;
import com.tordavel.app.view.IndexedPairView;

public class FollowListFragment extends BaseNetView implements IndexedPairView{   private RecyclerView recyclerView;
    private UserListPresenter6 presenter;

    private FollowListAdapter adapter;

    private PullRefreshLayout refreshLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_follow_list, null);
        setRootView(rootView);
        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);

        // With no item animator, notifyItemChanged in refreshItem redraws a row in place instead
        // of running the default change animation.
        recyclerView.setItemAnimator(null);
        // Tells the RecyclerView that adapter updates never change its own size, so it can skip
        // relaying itself out on each notify call.
        recyclerView.setHasFixedSize(true);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The presenter handed to the adapter is whatever createPresenter() has set by now; if it has
        // not run yet, the adapter receives null.
        adapter = new FollowListAdapter(getActivity(), presenter);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Does nothing while no presenter exists; otherwise it asks the presenter to reload the users.
     * MailboxFragment calls this each time its follow tab is selected.
     */
    public void stopPolling() {
        if (null == presenter) {
            return;
        }
        presenter.reloadUsers();
    }

    /**
     * Pull-down reloads the list and pull-up loads the next batch; both expect the presenter to
     * exist by the time the user can drag.
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.reloadUsers();
        }

        @Override
        public void onLoading() {
            presenter.loadMoreUsers();
        }
    };

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void showEmpty(boolean showEmptyView) {
        if (showEmptyView) {
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }

        // Every row is redrawn whether or not the placeholder is shown.
        adapter.notifyDataSetChanged();
    }



    @Override
    public final void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onUserRemoved(int position) {
        // Opens the chat screen with the id of the user at this position.
        openActivityWithString(P2PChatActivity.class, presenter.getUser(position).getId());

    }

    @Override
    public void onUserChanged(int position) {
        openActivityWithString(UserDetailActivity.class, presenter.getUser(position).getId());
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both spinners are closed because the finished request may have been a refresh or a
        // load-more.
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }


    @Override
    protected BasePresenter createPresenter() {
        // Creates the presenter once and hands back the same instance on every later call, so this
        // field and the base class share it.
        if (null == presenter) {
            presenter = new UserListPresenter6(this);
        }
        return presenter;
    }


}
