/*
 * NetworkView contract that adds one no-argument callback, onMonologueSaved.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;

public interface SimpleActionView2 extends NetworkView {

    void onMonologueSaved();
}
