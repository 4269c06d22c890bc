package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * User list: a tapped row by index and the empty state.
 */
public interface IndexedFlagView3 extends NetworkView {

    void onFanRemoved(int index);

    void refreshList(boolean isEmpty);
}
