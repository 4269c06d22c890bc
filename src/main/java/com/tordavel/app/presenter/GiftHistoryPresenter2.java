/*
 * Pages through the "send" gift history, keeping the last server result as the paging state and
 * the collected rows in a list the view reads. reloadGiftHistory clears that result's list to mark
 * a fresh start. loadMoreGiftHistory reuses the last result unless it is the last page. Both feed
 * one shared callback, which resets or extends the list and toggles the empty view.
 */
package com.tordavel.app.presenter;

import android.os.Handler;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.GiftApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.protocol.GiftListP;
import com.app.model.protocol.bean.Gift;
import com.app.callback.NetworkView;
import com.tordavel.app.view.FlagView2;

import java.util.ArrayList;
import java.util.List;

public class GiftHistoryPresenter2 extends BaseDataPresenter {

    private FlagView2 view;
    private GiftApi controller;
    /**
     * Passed back to loadGifts on every request; a null history list in it marks the next reply as
     * a first page.
     */
    private GiftListP lastResult;
    private List<Gift> histories;

    public GiftHistoryPresenter2(FlagView2 view) {
        this.view = view;
        lastResult = new GiftListP();
        histories = new ArrayList<>();
        controller = AppController.getGiftApi();
    }

    public void reloadGiftHistory() {
        lastResult.setGift_histories(null);
        lastResult.setOperateType("send");

        controller.loadGifts(lastResult, callback);
    }

    public void loadMoreGiftHistory() {
        if (lastResult.isLastPaged()) {
            // On the last page no request is made, but the loading indicator is still ended, after
            // a short delay.
            hideLoadingDelayed();
        } else {
            lastResult.setOperateType("send");

            controller.loadGifts(lastResult, callback);
        }
    }

    public void hideLoadingDelayed() {
        // A Handler built with no arguments posts to the looper of the creating thread, so this
        // needs a thread that has one; the view is finished after 200 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestDataFinish();
            }
        }, 200);
    }

    private DataCallback<GiftListP> callback = new DataCallback<GiftListP>() {
        @Override
        public void dataCallback(GiftListP result) {
            view.requestDataFinish();
            if (!checkCallbackData(result, true))
                return;
            if (result.getError() == 0) {
                // Runs before lastResult is replaced. After reloadGiftHistory the old rows are
                // dropped; after a page load they are kept and the new page is appended.
                if (lastResult.getGift_histories() == null)
                    histories.clear();
                // The new result becomes the cursor; if its history list is null, the following
                // load also counts as a first page and clears the list.
                lastResult = result;
                if (result.getGift_histories() != null)
                    histories.addAll(result.getGift_histories());
                view.showEmptyView(histories.isEmpty());
            } else {
                view.showToast(result.getError_reason());
            }
        }
    };

    public List<Gift> getGiftHistories() {
        return histories;
    }

    public Gift getGiftHistory(int position) {
        return histories.get(position);
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
