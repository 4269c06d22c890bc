/*
 * NetworkView contract that adds one callback, onBatchSent, which receives a Batch.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Batch;

public interface BatchActionView extends NetworkView {

    void onBatchSent(Batch batch);
}
