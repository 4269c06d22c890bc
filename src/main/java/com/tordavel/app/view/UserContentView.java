package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * Registration screen: code sent and the registered user.
 */
public interface UserContentView extends NetworkView {

    void onCodeSent();

    void onRegistered(User user);
}
