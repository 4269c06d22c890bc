package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Sets a flag by index and shows a loading state.
 */
public interface IndexedFlagView3 extends NetworkView {

    void onFanRemoved(int index);

    void refreshList(boolean isEmpty);
}
