package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Told whether the loaded list is empty, together with a text value.
 */
public interface ResultView extends NetworkView {

    void showSummary(boolean isEmpty, String monthDiamond);
}
