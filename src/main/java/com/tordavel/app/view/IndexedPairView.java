package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Indexed list view with selection, removal and flags by index.
 */
public interface IndexedPairView extends NetworkView {

    void showEmpty(boolean isEmpty);

    void onUserRemoved(int position);

    void onUserChanged(int position);

    void refreshItem(int position);
}
