/*
 * Pages through diamond history records for a year and month and collects them into one list,
 * which the view reads through getHistories and getHistory. historyPage is both the request sent
 * to UserApi and, after each OK reply, the page state returned. A null histories field on it marks
 * a refresh, so the shared callback clears the list before appending. Year and month start at the
 * current date, and only the month can be changed later.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseApiPresenter;
import com.app.model.protocol.DiamondHistoryListP;
import com.app.model.protocol.bean.DiamondHistory;
import com.tordavel.app.R;
import com.tordavel.app.util.DateFormatUtil;
import com.tordavel.app.view.ResultView;

import java.util.ArrayList;
import java.util.List;

public class DiamondHistoryPresenter extends BaseApiPresenter {

    private ResultView view;
    private UserApi controller;
    private DiamondHistoryListP historyPage;
    private List<DiamondHistory> histories;
    private String year;
    private String month;

    public DiamondHistoryPresenter(ResultView view) {
        this.view = view;
        controller = AppController.getUserApi();
        historyPage = new DiamondHistoryListP();
        histories = new ArrayList<>();
        year = DateFormatUtil.getCurrentYear();
        month = DateFormatUtil.getCurrentMonth();
    }

    public void refreshHistories() {
        // Nulling the page's records marks this load as a refresh, so the callback clears the
        // collected list.
        historyPage.setHistories(null);
        historyPage.setYear(year);
        historyPage.setMonth(month);
        controller.loadDiamondHistory(historyPage, historyCallback);
    }

    public void loadNextPage() {
        // At the last page no request is made, but requestDataFinish still ends the view's loading
        // state.
        if (historyPage.isLastPaged()) {
            view.showToast(R.string.last_page);
            view.requestDataFinish();
        } else {
            historyPage.setYear(year);
            historyPage.setMonth(month);
            controller.loadDiamondHistory(historyPage, historyCallback);
        }
    }

    private DataCallback<DiamondHistoryListP> historyCallback = new DataCallback<DiamondHistoryListP>() {
        @Override
        public void dataCallback(DiamondHistoryListP object) {
            handleHistory(object);
        }

        public void handleHistory(DiamondHistoryListP page) {
            // Runs before the response check, so the loading state ends even when the reply is
            // rejected.
            view.requestDataFinish();
            if (!checkResponse(page, true))
                return;

            if (page.getError() == page.OK) {
                // Checked on the previous page object before it is replaced. After a refresh it is
                // null, so earlier records are dropped.
                if (historyPage.getHistories() == null) {
                    histories.clear();
                }
                historyPage = page;
                if(page.getHistories() != null) {
                    histories.addAll(page.getHistories());
                }
                // Passes whether the whole collected list is empty, plus the month's diamond total
                // from the newest page.
                view.showSummary(histories.isEmpty(),page.getMonth_diamond());
            } else {
                view.showToast(page.getError_reason());
            }
        }
    };

    public List<DiamondHistory> getHistories() {
        return histories;
    }

    public DiamondHistory getHistory(int position){
        return histories.get(position);
    }

    /**
     * Takes effect on the next refresh or page load; it does not reload by itself.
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
