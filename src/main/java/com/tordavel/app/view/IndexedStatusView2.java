package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Indexed list view with a status value, selection and removal.
 */
public interface IndexedStatusView2 extends NetworkView {

    void setStatus(int index);

    void setLoading(boolean isLoading);

    void select(int i);

    void remove(int i);
}
