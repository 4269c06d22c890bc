package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Batch;

/**
 * Group gift view: diamond balance, the sent batch, and the gift picked by list position.
 */
public interface BatchView extends NetworkView {

    void showDiamond(String diamond);

    void onBatchSent(Batch batch);

    void onGiftSelected(int position);
}
