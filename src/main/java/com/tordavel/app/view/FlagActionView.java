package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * User pager told whether the list is empty and when a call comes in.
 */
public interface FlagActionView extends NetworkView {

    void onDataLoaded(boolean isEmpty);

    void onCallReceived();
}
