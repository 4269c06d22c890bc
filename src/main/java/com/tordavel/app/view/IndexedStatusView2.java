package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Indexed list view with a status value, selection and removal.
 */
public interface IndexedStatusView2 extends NetworkView {

    void showProfile(int position);

    void updateEmptyState(boolean isEmpty);

    void onFollowChanged(int position);

    void showChat(int position);
}
