package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * View with a status value, loading state, clearing and removal by index.
 */
public interface StatusView extends NetworkView {

    void setStatus(int status);

    void setLoading(boolean isLoading);

    void clear();

    void removeItem(int index);
}
