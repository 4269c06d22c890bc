package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Shows a liked or not-liked state as a boolean.
 */
public interface FlagView extends NetworkView {

    void updateEmptyState(boolean isEmpty);
}
