package com.tordavel.app.view;

import com.app.callback.NetworkView;

import java.util.List;

/**
 * View that shows a list of strings or clears it.
 */
public interface StringListView extends NetworkView {

    void onTagsSaved();

    void showTags(List<String> tags);
}
