package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Indexed list view with selection, removal and one action.
 */
public interface IndexedActionView extends NetworkView {

    void performAction();

    void select(int i);

    void setLoading(boolean isLoading);

    void remove(int i);
}
