/*
 * Loads the gifts of type "batch_ask" into an in-memory list and sends one chosen gift with a text
 * through the gift API, reporting results to a BatchView. loadGifts fills the list and shows the
 * diamond count. sendBatchGift then picks the selected gift from that list, so it needs loadGifts
 * to have succeeded first. Server errors reach the user as toasts carrying the returned reason.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.GiftApi;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GiftListP;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.Gift;
import com.tordavel.app.R;
import com.tordavel.app.view.BatchView;

import java.util.ArrayList;
import java.util.List;

public class BatchGiftPresenter extends BasePresenter {

    private BatchView view;
    private GiftApi controller;
    /**
     * The same list object is handed out by getGifts, so the view and this presenter share it; the
     * Gift objects' isSelect flags decide what sendBatchGift sends.
     */
    private List<Gift> gifts;

    public BatchGiftPresenter(BatchView view) {
        this.view = view;
        controller = AppController.getGiftApi();
        gifts = new ArrayList<>();
    }

    public void loadGifts() {
        controller.loadGiftsByType("batch_ask", new DataCallback<GiftListP>() {
            @Override
            public void dataCallback(GiftListP result) {
                if (!checkCallbackData(result,false))
                    return;
                if (result.getError() == 0) {
                    // Results are appended without clearing, so calling loadGifts twice holds each
                    // gift twice.
                    if (result.getGifts() != null)
                        gifts.addAll(result.getGifts());
                    view.showDiamond(result.getDiamond());
                } else {
                    view.showToast(result.getError_reason());
                }
            }
        });
    }

    public void sendBatchGift(String text) {
        Gift gift = null;
        // The loop does not stop at the first hit: if gifts 1 and 3 are both selected, gift 3 is
        // the one sent.
        for (int i = 0; i < gifts.size(); i++) {
            if (gifts.get(i).isSelect()) {
                gift = gifts.get(i);
            }
        }
        if (gift == null) {
            view.showToast(R.string.please_select_gift);
            return;
        }
        controller.loadGiftBatch(gift.getId(), text, new DataCallback<Batch>() {
            @Override
            public void dataCallback(Batch result) {
                if (!checkCallbackData(result,false))
                    return;
                if (result.getError() == 0) {
                    view.onBatchSent(result);
                } else {
                    view.showToast(result.getError_reason());
                }
            }
        });
    }

    public void selectGift(int position) {
        // Only forwards the position to the view; no isSelect flag is changed here.
        view.onGiftSelected(position);
    }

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
