package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * View that shows a user and performs one action.
 */
public interface UserActionView2 extends NetworkView{

    void onCodeSent();

    void onBindSuccess(User user);
}
