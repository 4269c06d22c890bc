package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

import com.app.presenter.BasePresenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.WithdrawHistoryAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.WithdrawHistoryPresenter;
import com.tordavel.app.view.ResultMessageView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个月提现历史记录
 */
public class WithdrawalHistoryActivity extends BaseActivity implements ResultMessageView2 {

    private WithdrawHistoryPresenter presenter;
    private TextView monthView;
    private TextView amountView;
    private WithdrawHistoryAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdrawal_history);
        super.onCreateContent(savedInstanceState);
        monthView = (TextView) findViewById(R.id.tv_month);
        amountView = (TextView) findViewById(R.id.tv_already_withdrawal_amount);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the presenter, so like the month label below this assumes
        // getPresenter has already created it.
        recyclerView.setAdapter(adapter = new WithdrawHistoryAdapter(getActivity(), presenter));
        // This label text is later passed to the picker as its preselected item.
        monthView.setText(presenter.getMonth());
        presenter.loadHistory();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.withdrawals_record);
        refreshLayout.setOnRefreshListener(refreshListener);
        findViewById(R.id.ll_month).setOnClickListener(clickListener);
    }

    /**
     * 月份
     **/
    private void showMonthPicker() {
        // Months are plain strings "1" to "12" with no leading zero, so March is the string "3".
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            list.add("" + i);
        }
        SinglePicker picker = new SinglePicker<>(this, list);
        // Touching outside the picker does not dismiss it.
        picker.setCanceledOnTouchOutside(false);
        // Preselects whichever month the label currently shows.
        picker.setSelectedItem(monthView.getText().toString());
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener() {
            @Override
            public void onItemPicked(int position, Object item) {
                // item comes from the string list built above, so the cast to String holds.
                updateMonth(position, (String) item);
            }

            // The presenter month is set before loadHistory so the reload uses the newly picked
            // month, and the label is updated with it.
            public void updateMonth(int position, String item) {
                monthView.setText(item);
                presenter.setMonth(item);
                presenter.loadHistory();
            }
        });
        picker.show();
    }

    @Override
    public void onDataLoaded(boolean showLoading, String amount) {
        // amount is shown as the presenter passes it, without formatting here.
        amountView.setText(amount);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        // Both completion calls run because this single callback ends pull-to-refresh and
        // load-more requests alike.
        super.requestDataFinish();
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new WithdrawHistoryPresenter(this);
        }
        return presenter;
    }

    /**
     * Pulling down reloads the selected month through loadHistory; pulling up at the bottom asks
     * for more records through loadMore.
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.loadHistory();
        }

        @Override
        public void onLoading() {
            presenter.loadMore();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_top_left: // 退回上一级
                    finish();
                    break;
                case R.id.ll_month: // 月份
                    showMonthPicker();
                    break;
            }
        }
    };
}
