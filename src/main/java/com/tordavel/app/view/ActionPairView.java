package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Wait dialog that closes itself or starts the accepted call.
 */
public interface ActionPairView extends NetworkView {

    void closeDialog();

    void onAccepted();
}
