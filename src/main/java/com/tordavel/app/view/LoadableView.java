package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Screen told when the phone number has been saved.
 */
public interface LoadableView extends NetworkView {

    void onMobileUpdated();
}
