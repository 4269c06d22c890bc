package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Screen told when the QQ number has been saved.
 */
public interface RefreshableView extends NetworkView {

    void onQqUpdated();
}
