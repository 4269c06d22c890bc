package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Album;

import java.util.List;

/**
 * Album list view; showAlbums takes the albums and the position to select.
 */
public interface AlbumView extends NetworkView {

    void clear();

    void removeAlbum(int position);

    void showAlbums(List<Album> albums, int selectPosition);

    void setLoading(boolean isLoading);

    void deleteAlbum(int i);
}
