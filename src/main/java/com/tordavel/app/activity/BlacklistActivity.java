/*
 * Lists blocked users in a pull-to-refresh list backed by UserListPresenter5. Pulling down calls
 * refresh, and pulling up calls loadMore. The presenter reports new data through dataChanged,
 * which redraws the list, and through requestDataFinish, which stops both the refresh and
 * load-more indicators. The adapter receives the presenter so its rows can read from it.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.presenter.BasePresenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.BlacklistAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.UserListPresenter5;
import com.tordavel.app.view.FlagView3;

/**
 * 黑名单
 */
public class BlacklistActivity extends BaseActivity implements FlagView3 {

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BlacklistAdapter adapter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_blacklist);
        super.onCreateContent(savedInstanceState);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The presenter must already exist here, since it is passed to the adapter and used for
        // the first refresh.
        adapter = new BlacklistAdapter(getActivity(), presenter);
        recyclerView.setAdapter(adapter);
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.blacklist);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void dataChanged(boolean finish) {
        // The finish flag is ignored; every change redraws the whole list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are stopped because this callback does not say which request ended.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_top_left) {
                finish();
            }
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A refresh reloads the list from the start, while onLoading below asks the presenter
            // for the next page.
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
            presenter = new UserListPresenter5(this);
        }
        return presenter;
    }


    private UserListPresenter5 presenter;

}
