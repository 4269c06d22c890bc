package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * View that shows a user, clears it and performs an action.
 */
public interface UserActionView extends NetworkView {

    void navigateToLogin();

    void showWeixin(User user);

    void onHiddenContactChanged();
}
