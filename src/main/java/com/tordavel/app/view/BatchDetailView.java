/*
 * NetworkView contract that adds one callback, showBatch, which receives a Batch.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Batch;

public interface BatchDetailView extends NetworkView {

    void showBatch(Batch batch);
}
