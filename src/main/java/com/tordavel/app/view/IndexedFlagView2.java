package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Sets a flag by index and shows a loading state.
 */
public interface IndexedFlagView2 extends NetworkView {

    void onFollowRemoved(int index);

    void onDataLoaded(boolean isEmpty);
}
