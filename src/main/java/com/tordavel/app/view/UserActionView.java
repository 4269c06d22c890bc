package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * Settings screen: WeChat binding, hidden-contact change and logout.
 */
public interface UserActionView extends NetworkView {

    void navigateToLogin();

    void showWeixin(User user);

    void onHiddenContactChanged();
}
