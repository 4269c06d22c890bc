package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Album grid: opens the menu for a cell by index and shows the empty state.
 */
public interface FlaggedView extends NetworkView {

    void showItemMenu(int position);

    void updateEmptyState(boolean isEmpty);
}
