package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * List view with an empty state and row clicks by index.
 */
public interface IndexedView extends NetworkView {

    void showRecord(int position);

    void updateEmptyState(boolean isEmpty);

    void showMenu(int position);
}
