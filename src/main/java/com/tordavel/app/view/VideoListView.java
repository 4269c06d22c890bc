/*
 * NetworkView contract for toggling the empty state and opening a video by index.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;

public interface VideoListView extends NetworkView {

    void updateEmptyView(boolean showEmpty);

    void openTikTok(int index);
}
