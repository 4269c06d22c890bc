package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Told whether the loaded list is empty, together with a text value.
 */
public interface ResultMessageView extends NetworkView {

    void onRankLoaded(boolean isEmpty, String rank);
}
