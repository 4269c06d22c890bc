/*
 * NetworkView contract that adds one no-argument callback, onAccountDeleted.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;

public interface SimpleView extends NetworkView {

    void onAccountDeleted();
}
