/*
 * NetworkView contract that shows a User and receives a User for the contact result.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

public interface UserDetailView extends NetworkView {

    void showUser(User user);

    void onContactResult(User user);
}
