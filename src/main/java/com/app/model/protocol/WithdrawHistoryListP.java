package com.app.model.protocol;

import com.app.model.protocol.bean.WithdrawHistory;

import java.util.List;

/**
 * Page of the withdrawals of one month. year and month are the month asked for; month_amount is
 * that month's total.
 */
public class WithdrawHistoryListP extends BaseListProtocol {
    private List<WithdrawHistory> histories;
    /**
     * Kept with each page so later pages ask for the same month; parse before comparing as
     * numbers.
     */
    private String year;
    private String month;
    /**
     * Total of the whole month, the same on every page, not this page's sum.
     */
    private String month_amount;

    public List<WithdrawHistory> getHistories() {
        return histories;
    }

    public void setHistories(List<WithdrawHistory> histories) {
        this.histories = histories;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth_amount() {
        return month_amount;
    }

    public void setMonth_amount(String month_amount) {
        this.month_amount = month_amount;
    }
}
