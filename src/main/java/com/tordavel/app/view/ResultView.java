package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Reports an operation's outcome together with a message.
 */
public interface ResultView extends NetworkView {

    void showResult(boolean isSuccess, String message);
}
