package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * View whose displayed content can be cleared.
 */
public interface SimpleActionView4 extends NetworkView {

    void stopPolling();
}
