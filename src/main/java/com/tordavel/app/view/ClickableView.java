package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * View that exposes a single click action.
 */
public interface ClickableView extends NetworkView {

    void click();
}
