package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * User list: a tapped row by index and the empty state.
 */
public interface IndexedFlagView2 extends NetworkView {

    void onFollowRemoved(int index);

    void onDataLoaded(boolean isEmpty);
}
