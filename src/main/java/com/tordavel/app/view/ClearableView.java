package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Wait dialog that stops polling and closes.
 */
public interface ClearableView extends NetworkView {

    void stopPolling();
}
