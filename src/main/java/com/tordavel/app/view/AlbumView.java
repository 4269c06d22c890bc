package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Album;

import java.util.List;

/**
 * Dynamic list view; showAlbums takes the albums and the position to preview.
 */
public interface AlbumView extends NetworkView {

    void removeItem();

    void showDeleteDialog(int position);

    void showAlbums(List<Album> albums, int selectPosition);

    void updateEmptyState(boolean isEmpty);

    void showComments(int position);
}
