package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * User list: a tapped row by index and the empty state.
 */
public interface IndexedFlagView extends NetworkView {

    void showUserProfile(int position);

    void updateEmptyState(boolean isEmpty);
}
