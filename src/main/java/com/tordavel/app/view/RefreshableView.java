package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * View that can refresh its content.
 */
public interface RefreshableView extends NetworkView {

    void onQqUpdated();
}
