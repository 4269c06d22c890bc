/*
 * NetworkView contract that adds one no-argument callback, goNext.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;

public interface ActionView extends NetworkView {

    void goNext();
}
