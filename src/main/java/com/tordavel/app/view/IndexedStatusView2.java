package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * User list: the empty state and row updates and clicks by index.
 */
public interface IndexedStatusView2 extends NetworkView {

    void showProfile(int position);

    void updateEmptyState(boolean isEmpty);

    void onFollowChanged(int position);

    void showChat(int position);
}
