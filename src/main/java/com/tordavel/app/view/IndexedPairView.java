package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Indexed list view with selection, removal and flags by index.
 */
public interface IndexedPairView extends NetworkView {

    void setLoading(boolean isLoading);

    void remove(int i);

    void select(int i);

    void setFlag(int i);
}
