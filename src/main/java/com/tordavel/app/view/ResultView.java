package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Reports an operation's outcome together with a message.
 */
public interface ResultView extends NetworkView {

    void showSummary(boolean isEmpty, String monthDiamond);
}
