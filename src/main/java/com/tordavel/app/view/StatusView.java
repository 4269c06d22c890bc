package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Publish screen: media clicks and removal by index, media list changes, and publication.
 */
public interface StatusView extends NetworkView {

    void onMediaItemClick(int position);

    void onDataChanged(boolean isEmpty);

    void onPublished();

    void onMediaRemoved(int position);
}
