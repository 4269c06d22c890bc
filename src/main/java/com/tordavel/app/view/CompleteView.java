package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Sets a completion flag and receives a completion callback.
 */
public interface CompleteView extends NetworkView {

    void dataChanged(boolean isEmpty);

    void onComplete();
}
