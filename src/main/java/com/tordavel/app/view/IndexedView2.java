package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * List view that selects or removes items by index.
 */
public interface IndexedView2 extends NetworkView {

    void onCallUser(int position);

    void dataChanged(boolean isEmpty);

    void onDeleteRecord(int position);
}
