package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * List told whether the loaded list is empty.
 */
public interface FlagView2 extends NetworkView {

    void showEmptyView(boolean isEmpty);
}
