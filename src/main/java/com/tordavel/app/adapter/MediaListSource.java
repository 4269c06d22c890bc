package com.tordavel.app.adapter;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * What MediaAdapter reads and calls: the picked media of a presenter (a new post's images or
 * video, a report's evidence images), its limit and the two cell actions.
 */
public interface MediaListSource {

    List<LocalMedia> getMediaList();

    /**
     * While fewer media than this are picked, the grid ends with an "add" cell.
     */
    int getMaxCount();

    /**
     * Delete icon of a cell.
     */
    void removeMedia(int position);

    /**
     * Cell tapped; position == getMediaList().size() is the "add" cell.
     */
    void showMediaAt(int position);
}
