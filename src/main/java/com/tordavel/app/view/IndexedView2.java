package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * List view that selects or removes items by index.
 */
public interface IndexedView2 extends NetworkView {

    void select(int i);

    void setLoading(boolean isLoading);

    void remove(int i);
}
