/*
 * NetworkView contract for image preview by list position, toggling the empty state, and opening
 * the player by index.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Album;

import java.util.List;

public interface AlbumPreviewView extends NetworkView {

    void previewImages(List<Album> albumList, int position);

    void updateEmptyView(boolean showEmpty);

    void openPlayer(int index);
}
