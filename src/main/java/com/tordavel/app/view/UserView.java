package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * Income screen: shows the user and opens the withdrawal form.
 */
public interface UserView extends NetworkView {

    void openWithdraw();

    void showUser(User user);
}
