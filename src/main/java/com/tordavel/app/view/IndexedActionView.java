package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Indexed list view with selection, removal and one action.
 */
public interface IndexedActionView extends NetworkView {

    void onReportSubmitted();

    void showImagePreview(int position);

    void onImagesChanged(boolean isEmpty);

    void onImageRemoved(int position);
}
