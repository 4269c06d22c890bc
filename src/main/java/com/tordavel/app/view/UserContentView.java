package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * View that can trigger a user load and show the result.
 */
public interface UserContentView extends NetworkView {

    void onCodeSent();

    void onRegistered(User user);
}
