/*
 * Loads the history of received gifts page by page into a list the view reads by position.
 * refreshGiftHistory and loadMoreGiftHistory both pass lastResponse, tagged with operate type
 * "receive", to loadGifts with one shared callback. A refresh nulls the page's gift histories, so
 * the callback clears the list before adding. Each successful response replaces lastResponse, and
 * isLastPaged on that object decides whether a later load-more sends a request.
 */
package com.tordavel.app.presenter;

import android.os.Handler;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.GiftApi;
import com.app.presenter.BaseResponsePresenter;
import com.app.model.protocol.GiftListP;
import com.app.model.protocol.bean.Gift;
import com.tordavel.app.view.FlagView;

import java.util.ArrayList;
import java.util.List;

public class GiftHistoryPresenter extends BaseResponsePresenter {

    private FlagView view;
    private GiftApi controller;

    private GiftListP lastResponse;
    private List<Gift> gifts;

    public GiftHistoryPresenter(FlagView view) {
        this.view = view;

        lastResponse = new GiftListP();
        gifts = new ArrayList<>();
        controller = AppController.getGiftApi();
    }

    public void refreshGiftHistory() {
        // A null history list is the signal for giftCallback to clear the accumulated gifts
        // instead of appending.
        lastResponse.setGift_histories(null);
        lastResponse.setOperateType("receive"); // 礼物记录
        controller.loadGifts(lastResponse, giftCallback);
    }

    public void loadMoreGiftHistory() {
        if (lastResponse.isLastPaged()) {
            // No request is sent; the loading state ends 200 ms later instead.
            finishLoadingDelayed();
        } else {
            // The type is set again because lastResponse is now the previous response object, not
            // the one refresh configured.
            lastResponse.setOperateType("receive");
            controller.loadGifts(lastResponse, giftCallback);
        }
    }

    public void finishLoadingDelayed() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                view.requestDataFinish();
            }
        }, 200);
    }

    private DataCallback<GiftListP> giftCallback = new DataCallback<GiftListP>() {
        @Override
        public void dataCallback(GiftListP obj) {
            // Loading ends before any checks, so even a rejected response stops the view's loading
            // state.
            view.requestDataFinish();
            if (checkResponse(obj, true)) {
                if (obj.getError() == 0) {
                    // Tests the old page, not the response: null histories means a refresh asked
                    // for a reset.
                    if (lastResponse.getGift_histories() == null) {
                        gifts.clear();
                    }
                    // The response becomes the cursor for the next loadMoreGiftHistory.
                    lastResponse = obj;
                    if (obj.getGift_histories() != null) {
                        gifts.addAll(obj.getGift_histories());
                    }
                    view.updateEmptyState(gifts.isEmpty());
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        }
    };

    public List<Gift> getGifts() {
        return gifts;
    }

    public Gift getGift(int position) {
        return gifts.get(position);
    }

    @Override
    public NetworkView getView() {
        return view;
    }

}
