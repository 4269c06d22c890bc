package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Code login screen: told when the code was sent and when login succeeded.
 */
public interface ContentActionView extends NetworkView {

    void onCodeSent();

    void goToMain();
}
