package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * View with one action and a clear operation.
 */
public interface ActionPairView extends NetworkView {

    void closeDialog();

    void onAccepted();
}
