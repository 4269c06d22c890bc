package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * User list: the empty state and row updates and clicks by index.
 */
public interface IndexedStatusView extends NetworkView {

    void notifyItemChanged(int position);

    void showEmpty(boolean isEmpty);

    void openProfile(int position);

    void openChat(int position);
}
