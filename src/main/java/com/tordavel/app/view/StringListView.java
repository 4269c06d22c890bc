package com.tordavel.app.view;

import com.app.callback.NetworkView;

import java.util.List;

/**
 * View that shows a list of tags and is told when they are saved.
 */
public interface StringListView extends NetworkView {

    void onTagsSaved();

    void showTags(List<String> tags);
}
