package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * List told whether its data is empty, and receives a completion callback.
 */
public interface CompleteView extends NetworkView {

    void dataChanged(boolean isEmpty);

    void onComplete();
}
