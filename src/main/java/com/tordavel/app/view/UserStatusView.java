package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * Shows a user, whether an update is available, and a refreshed online status.
 */
public interface UserStatusView extends NetworkView {

    void showUser(User user);

    void setUpdateAvailable(boolean available);

    void refreshStatus();
}
