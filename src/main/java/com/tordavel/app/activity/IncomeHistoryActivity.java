/*
 * Lists income records for a chosen month, with pull-to-refresh and load-more.
 * DiamondHistoryPresenter holds the month and the records, and IncomeHistoryAdapter reads through
 * the same presenter. A refresh runs at creation and after each month choice, and showSummary sets
 * the total and redraws the list. requestDataFinish ends both the refresh and load-more
 * indicators, whichever was running.
 */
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
import com.tordavel.app.adapter.IncomeHistoryAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.DiamondHistoryPresenter;
import com.tordavel.app.view.ResultView;

import java.util.ArrayList;
import java.util.List;

/**
 *钻石收益明细
 */
public class IncomeHistoryActivity extends BaseActivity implements ResultView {

    private DiamondHistoryPresenter presenter;
    private PullRefreshLayout refreshLayout;
    private TextView monthView;
    private TextView incomeView;
    private RecyclerView recyclerView;
    private IncomeHistoryAdapter incomeAdapter;

    /**
     * Pulling down reloads from the start; pulling up asks for the next page.
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refreshHistories();
        }

        @Override
        public void onLoading() {
            presenter.loadNextPage();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_top_left) {
                finish();
            } else if (id == R.id.ll_month) {
                showMonthPicker();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_history);
        super.onCreateContent(savedInstanceState);
        monthView = (TextView) findViewById(R.id.tv_month);
        incomeView = (TextView) findViewById(R.id.tv_diamonds_income);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the presenter, so it lists whatever records the presenter holds at
        // redraw time.
        incomeAdapter = new IncomeHistoryAdapter(getActivity(), presenter);
        recyclerView.setAdapter(incomeAdapter);
        // The label is filled from the presenter before the first request. showMonthPicker later
        // preselects from this text.
        monthView.setText(presenter.getMonth());
        presenter.refreshHistories();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.my_income);
        refreshLayout.setOnRefreshListener(refreshListener);
        findViewById(R.id.ll_month).setOnClickListener(clickListener);
    }

    private void showMonthPicker() {
        List<String> dateInfos = new ArrayList<String>();
        // Options are the plain strings "1" to "12". setSelectedItem matches the label text
        // against them; for example, a label of "3" opens on the third entry.
        for (int i = 1; i <= 12; i++) {
            dateInfos.add(i + "");
        }
        SinglePicker<String> picker = new SinglePicker(this, dateInfos);
        // Tapping outside does not close the picker; a month must be picked or the picker
        // cancelled.
        picker.setCanceledOnTouchOutside(false);
        picker.setSelectedItem(monthView.getText().toString());
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                onMonthPicked(index, item);
            }

            public void onMonthPicked(int index, String item) {
                monthView.setText(item);
                // The month is set on the presenter before the refresh, so the new request uses
                // the chosen month.
                presenter.setMonth(item);
                presenter.refreshHistories();
            }
        });
        picker.show();
    }

    @Override
    public void showSummary(boolean success, String income) {
        // A full notify is needed because the records changed inside the presenter, where the
        // adapter reads them.
        incomeView.setText(income);
        incomeAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both completions are called because this single callback ends either kind of request.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created on first call; onCreateContent uses presenter directly, so this must run first.
        if (presenter == null) {
            presenter = new DiamondHistoryPresenter(this);
        }
        return presenter;
    }
}
