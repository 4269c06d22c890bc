package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * Phone binding screen: code sent and the bound user.
 */
public interface UserActionView2 extends NetworkView{

    void onCodeSent();

    void onBindSuccess(User user);
}
