package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * List view with an empty state and row clicks by index.
 */
public interface IndexedView3 extends NetworkView {

    void onShowMessage(int position);

    void dataChanged(boolean isEmpty);

    void onHideMessage(int position);
}
