package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Screen told when the WeChat id has been saved.
 */
public interface ClickableView extends NetworkView {

    void onWeixinUpdated();
}
