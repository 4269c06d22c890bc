package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.User;

/**
 * User screen supporting show, update, clear, refresh and paging.
 */
public interface UserManageView extends NetworkView {

    void showUser(User user);

    void onFollowChanged(User user);

    void showAlbum();

    void showDialogTip();

    void hideDialogTip();
}
