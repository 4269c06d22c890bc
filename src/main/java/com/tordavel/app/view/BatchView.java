package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Batch;

/**
 * Batch view; deletion uses the batch id, while clicks use the list position.
 */
public interface BatchView extends NetworkView {

    void showDiamond(String diamond);

    void onBatchSent(Batch batch);

    void onGiftSelected(int position);
}
