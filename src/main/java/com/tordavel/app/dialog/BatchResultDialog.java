package com.tordavel.app.dialog;

import android.content.Context;

import com.app.model.protocol.bean.Batch;
import com.tordavel.app.R;

/**
 * Result of a batch send (greeting, image or gift request to many users): the server's message
 * for the batch, closed with the confirm button.
 */
public class BatchResultDialog extends TipDialog {

    public BatchResultDialog(Context context, Batch batch) {
        // The message is the server's error_reason, shown as sent, with no local text in its
        // place.
        super(context, batch.getError_reason(), context.getString(R.string.confirm));
    }
}
