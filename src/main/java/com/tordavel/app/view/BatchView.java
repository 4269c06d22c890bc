package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Batch;

/**
 * Batch view; deletion uses the batch id, while clicks use the list position.
 */
public interface BatchView extends NetworkView {

    void deleteBatch(long batchId);

    void showBatch(Batch batch);

    void onBatchClick(int position);
}
