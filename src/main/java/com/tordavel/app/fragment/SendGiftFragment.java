/*
 * Shows a pull-to-refresh gift history list backed by a GiftHistoryPresenter2, whose data the
 * ReceivedGiftAdapter2 reads. onCreateView builds the list and starts the first reload. Later
 * pulls reload or page through the same presenter, which reports back through showEmptyView and
 * requestDataFinish. The presenter field is set only by createPresenter, so the view code relies
 * on it having run first.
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
import com.tordavel.app.adapter.ReceivedGiftAdapter2;
import com.tordavel.app.presenter.GiftHistoryPresenter2;
import com.tordavel.app.view.FlagView2;

public class SendGiftFragment extends BaseNetView implements FlagView2 {
    private GiftHistoryPresenter2 presenter;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ReceivedGiftAdapter2 adapter;

    /**
     * A pull down reloads from the start, and pulling up at the end fetches the next page.
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.reloadGiftHistory();
        }

        @Override
        public void onLoading() {
            presenter.loadMoreGiftHistory();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_send_gift, null);
        setRootView(rootView);

        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);

        // With no item animator, full data-set notifications redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReceivedGiftAdapter2(getActivity(), presenter);
        recyclerView.setAdapter(adapter);

        // The first load starts right away, since the adapter already holds the presenter.
        presenter.reloadGiftHistory();

        return rootView;
    }

    @Override
    protected void initData() {
        // Relies on initData running after onCreateView has assigned refreshLayout.
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void showEmptyView(boolean isEmpty) {
        // INVISIBLE keeps the empty layout's space. The adapter is notified in both branches so
        // rows match the presenter's list.
        if (isEmpty) {
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        // Stops both the load-more and refresh indicators whichever request ended.
        super.requestDataFinish();
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Creates the presenter once and returns the same instance afterwards.
        if (presenter == null) {
            presenter = new GiftHistoryPresenter2(this);
        }

        return presenter;
    }
}
