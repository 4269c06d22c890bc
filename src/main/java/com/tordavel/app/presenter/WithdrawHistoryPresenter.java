/*
 * Loads withdrawal records for a chosen year and month, with paging. The constructor starts at the
 * current year and month, and setMonth changes only the month used by later loads. loadHistory
 * starts over, while loadMore continues from the last response, which is kept as the next request
 * object. The callback passes the emptiness of the kept list and the response's month amount to
 * the view.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.AbstractPresenter;
import com.app.model.protocol.WithdrawHistoryListP;
import com.app.model.protocol.bean.WithdrawHistory;
import com.tordavel.app.R;
import com.tordavel.app.util.DateFormatUtil;
import com.tordavel.app.view.ResultMessageView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：提现记录
 */
public class WithdrawHistoryPresenter extends AbstractPresenter {

    private ResultMessageView2 view;
    private UserApi controller;
    private WithdrawHistoryListP historyList;
    private List<WithdrawHistory> histories;
    private String year;
    private String month;

    public WithdrawHistoryPresenter(ResultMessageView2 view) {
        this.view = view;
        controller = AppController.getUserApi();
        historyList = new WithdrawHistoryListP();
        histories = new ArrayList<>();
        year = DateFormatUtil.getCurrentYear();
        month = DateFormatUtil.getCurrentMonth();
    }

    private DataCallback<WithdrawHistoryListP> historyCallback = new DataCallback<WithdrawHistoryListP>() {
        @Override
        public void dataCallback(WithdrawHistoryListP response) {
            view.requestDataFinish();
            if (checkResult(response, true)) {
                if (response.getError() == 0) {
                    // loadHistory nulls the histories on the held object, so its response replaces
                    // the kept list. loadMore sends a response that already carries histories, so
                    // that page is appended.
                    if (historyList.getHistories() == null) {
                        histories.clear();
                    }
                    historyList = response;
                    if (response.getHistories() != null) {
                        histories.addAll(response.getHistories());
                    }
                    view.onDataLoaded(histories.isEmpty(), response.getMonth_amount());
                } else {
                    view.showToast(response.getError_reason());
                }
            }
        }
    };

    /**
     * 加载提现记录
     */
    public void loadHistory() {
        historyList.setHistories(null);
        historyList.setYear(year);
        historyList.setMonth(month);
        controller.loadWithdrawHistory(historyList, historyCallback);
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // On the last page no request is sent. The toast is shown and loading is ended here, since
        // no callback will do it.
        if (historyList.isLastPaged()) {
            view.showToast(R.string.last_page);
            view.requestDataFinish();
        } else {
            // Year and month are set again because the held object was replaced by the last
            // response.
            historyList.setYear(year);
            historyList.setMonth(month);
            controller.loadWithdrawHistory(historyList, historyCallback);
        }
    }

    public List<WithdrawHistory> getHistories() {
        return histories;
    }

    public WithdrawHistory getHistory(int index) {
        return histories.get(index);
    }

    /**
     * Takes effect on the next load; records already kept are not cleared until loadHistory runs.
     */
    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth() {
        return month;
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
