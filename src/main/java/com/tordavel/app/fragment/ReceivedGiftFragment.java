/*
 * Shows a pull-to-refresh list of gift history entries kept by a GiftHistoryPresenter, which the
 * adapter reads from as well. onCreateView builds the list and starts the first refresh. Later
 * pulls and end-of-list loads go back to the same presenter, which reports through
 * updateEmptyState when data changes and requestDataFinish when a request ends. The presenter
 * field is set only by createPresenter, so onCreateView and the listeners rely on it having run
 * first.
 */
package com.tordavel.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.presenter.BasePresenter;
import com.app.ui.BaseNetView;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.ReceivedGiftAdapter;
import com.tordavel.app.presenter.GiftHistoryPresenter;
import com.tordavel.app.view.FlagView;

public class ReceivedGiftFragment extends BaseNetView implements FlagView {
    private GiftHistoryPresenter presenter;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ReceivedGiftAdapter adapter;

    /**
     * A pull down restarts the history from the top, and pulling up at the end asks the presenter
     * for the next page.
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refreshGiftHistory();
        }

        @Override
        public void onLoading() {
            presenter.loadMoreGiftHistory();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and handed to the base class before the findView lookups
        // that follow.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_received_gift, null);
        setRootView(rootView);

        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);

        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReceivedGiftAdapter(getActivity(), presenter);
        recyclerView.setAdapter(adapter);

        // The first load starts as soon as the view exists, since the adapter already holds the
        // presenter that will receive the data.
        presenter.refreshGiftHistory();

        return rootView;
    }

    @Override
    protected void initData() {
        // Attached here rather than in onCreateView, so this relies on initData running after
        // refreshLayout has been assigned.
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void updateEmptyState(boolean isEmpty) {
        // INVISIBLE rather than GONE keeps the empty layout's space. The adapter is notified in
        // both branches, so rows always match the presenter's current list.
        if (isEmpty) {
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        // Both completion calls are made whichever kind of request ended, so neither the refresh
        // nor the load-more indicator is left spinning.
        super.requestDataFinish();
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Creates the presenter once and returns the same instance on later calls.
        if (presenter == null) {
            presenter = new GiftHistoryPresenter(this);
        }

        return presenter;
    }
}
