package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Reports an operation's outcome together with a message.
 */
public interface ResultMessageView extends NetworkView {

    void onRankLoaded(boolean isEmpty, String rank);
}
