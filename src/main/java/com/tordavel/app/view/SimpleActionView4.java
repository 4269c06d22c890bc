package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Match dialog that closes when the other side accepts.
 */
public interface SimpleActionView4 extends NetworkView {

    void stopPolling();
}
