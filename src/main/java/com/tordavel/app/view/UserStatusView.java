package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * Shows a user, a loading state and supports refresh.
 */
public interface UserStatusView extends NetworkView {

    void showUser(User user);

    void setUpdateAvailable(boolean available);

    void refreshStatus();
}
