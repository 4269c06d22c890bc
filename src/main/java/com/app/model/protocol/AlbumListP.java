/*
 * Response that adds the album photo list to the error and session fields it inherits from
 * BaseProtocol.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.Album;

import java.util.List;

/**
 * Photos of a user's album.
 */
public class AlbumListP extends BaseProtocol {
    /**
     * Null until the response sets it.
     */
    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
}
