package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * View that starts its own data load.
 */
public interface LoadableView extends NetworkView {

    void onMobileUpdated();
}
