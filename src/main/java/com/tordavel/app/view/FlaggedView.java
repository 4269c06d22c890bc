package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Sets a flag by index and shows a loading state.
 */
public interface FlaggedView extends NetworkView {

    void showItemMenu(int position);

    void updateEmptyState(boolean isEmpty);
}
