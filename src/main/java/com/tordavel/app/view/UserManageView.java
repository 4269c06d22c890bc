package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * User screen: the user, follow state, albums and the call tip.
 */
public interface UserManageView extends NetworkView {

    void showUser(User user);

    void onFollowChanged(User user);

    void showAlbum();

    void showDialogTip();

    void hideDialogTip();
}
