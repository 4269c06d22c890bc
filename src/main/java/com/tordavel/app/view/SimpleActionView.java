/*
 * NetworkView contract that adds one no-argument callback, onVideoAuthSubmitted.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;

public interface SimpleActionView extends NetworkView {

    void onVideoAuthSubmitted();
}
