package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * User list: the empty state and row updates and clicks by index.
 */
public interface IndexedPairView extends NetworkView {

    void showEmpty(boolean isEmpty);

    void onUserRemoved(int position);

    void onUserChanged(int position);

    void refreshItem(int position);
}
