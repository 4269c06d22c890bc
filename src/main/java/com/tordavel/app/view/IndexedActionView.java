package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Report screen: image preview and removal by index, image list changes, and submission.
 */
public interface IndexedActionView extends NetworkView {

    void onReportSubmitted();

    void showImagePreview(int position);

    void onImagesChanged(boolean isEmpty);

    void onImageRemoved(int position);
}
