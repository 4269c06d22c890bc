package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Sets a flag by index and shows a loading state.
 */
public interface IndexedFlagView extends NetworkView {

    void showUserProfile(int position);

    void updateEmptyState(boolean isEmpty);
}
