package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * List view with an empty state and row clicks by index.
 */
public interface IndexedView2 extends NetworkView {

    void onCallUser(int position);

    void dataChanged(boolean isEmpty);

    void onDeleteRecord(int position);
}
