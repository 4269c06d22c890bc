package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Password reset screen: told when the code was sent and when the password was reset.
 */
public interface ContentActionView2 extends NetworkView {

    void onCodeSent();

    void onPasswordReset();
}
