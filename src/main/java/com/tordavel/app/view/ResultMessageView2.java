package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Told whether the loaded list is empty, together with a text value.
 */
public interface ResultMessageView2 extends NetworkView {

    void onDataLoaded(boolean isEmpty, String monthAmount);
}
