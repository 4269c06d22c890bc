package com.app.model.protocol;

import com.app.model.protocol.bean.DiamondHistory;

import java.util.List;

/**
 * Page of the diamond history of one month. year and month are the month asked for; month_diamond
 * is that month's total.
 */
public class DiamondHistoryListP extends BaseListProtocol {
    private List<DiamondHistory> histories;
    /**
     * year and month stay strings; compare them as numbers, since as text "10" sorts before "9".
     */
    private String year;
    private String month;
    /**
     * Total of the whole month, so it is the same on every page.
     */
    private String month_diamond;

    public List<DiamondHistory> getHistories() {
        return histories;
    }

    public void setHistories(List<DiamondHistory> histories) {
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

    public String getMonth_diamond() {
        return month_diamond;
    }

    public void setMonth_diamond(String month_diamond) {
        this.month_diamond = month_diamond;
    }
}
