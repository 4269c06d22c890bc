package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * View with a status value, loading state, clearing and removal by index.
 */
public interface StatusView extends NetworkView {

    void onMediaItemClick(int position);

    void onDataChanged(boolean isEmpty);

    void onPublished();

    void onMediaRemoved(int position);
}
