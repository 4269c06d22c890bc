// Stand-in for PictureSelector 2's PictureSelectionModel: the picker options, ending in forResult().
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public class PictureSelectionModel {
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_SELECTION_MODE = "selectionMode";
    static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    static final String EXTRA_MIN_SELECT_NUM = "minSelectNum";
    static final String EXTRA_SPAN_COUNT = "imageSpanCount";
    static final String EXTRA_IS_CAMERA = "isCamera";
    static final String EXTRA_IS_GIF = "isGif";
    static final String EXTRA_ENABLE_CROP = "enableCrop";
    static final String EXTRA_IMAGE_FORMAT = "imageFormat";
    static final String EXTRA_VIDEO_MAX_SECOND = "videoMaxSecond";
    static final String EXTRA_VIDEO_MIN_SECOND = "videoMinSecond";
    static final String EXTRA_RECORD_VIDEO_SECOND = "recordVideoSecond";

    /** selectionMode value: one item, returned as soon as it is tapped. */
    static final int SINGLE = 1;
    /** selectionMode value: several items, returned by the confirm button. */
    static final int MULTIPLE = 2;

    private final PictureSelector selector;
    private final Intent intent = new Intent();

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        intent.putExtra(EXTRA_MIME_TYPE, mimeType);
    }

    public PictureSelectionModel selectionMode(int mode) {
        intent.putExtra(EXTRA_SELECTION_MODE, mode);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int num) {
        intent.putExtra(EXTRA_MAX_SELECT_NUM, num);
        return this;
    }

    public PictureSelectionModel minSelectNum(int num) {
        intent.putExtra(EXTRA_MIN_SELECT_NUM, num);
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        intent.putExtra(EXTRA_SPAN_COUNT, count);
        return this;
    }

    /** Only videos up to this length (seconds) are listed; 0 lists all. */
    public PictureSelectionModel videoMaxSecond(int seconds) {
        intent.putExtra(EXTRA_VIDEO_MAX_SECOND, seconds);
        return this;
    }

    /** Only videos at least this long (seconds) are listed. */
    public PictureSelectionModel videoMinSecond(int seconds) {
        intent.putExtra(EXTRA_VIDEO_MIN_SECOND, seconds);
        return this;
    }

    /** Length limit (seconds) handed to the camera when recording a video. */
    public PictureSelectionModel recordVideoSecond(int seconds) {
        intent.putExtra(EXTRA_RECORD_VIDEO_SECOND, seconds);
        return this;
    }

    /** Suffix of photos taken with the camera tile, e.g. ".png". */
    public PictureSelectionModel imageFormat(String suffix) {
        intent.putExtra(EXTRA_IMAGE_FORMAT, suffix);
        return this;
    }

    /** Shows a camera tile first in the grid. */
    public PictureSelectionModel isCamera(boolean enable) {
        intent.putExtra(EXTRA_IS_CAMERA, enable);
        return this;
    }

    /** Lists GIF images too. */
    public PictureSelectionModel isGif(boolean enable) {
        intent.putExtra(EXTRA_IS_GIF, enable);
        return this;
    }

    /** Crops each chosen image to a centred square, returned as the cut path. */
    public PictureSelectionModel enableCrop(boolean enable) {
        intent.putExtra(EXTRA_ENABLE_CROP, enable);
        return this;
    }

    // The options below only change the look or feel of the original picker's screens
    // (thumbnail size, animations, uCrop's toolbar and frame, compression, click sound); this
    // picker has none of those, so they are accepted and have no effect.

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float multiplier) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enable) {
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean enable) {
        return this;
    }

    /** Opens the picker; the chosen media come back to onActivityResult(requestCode, ...). */
    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        intent.setClass(activity, PictureSelectorActivity.class);
        selector.startActivityForResult(intent, requestCode);
    }
}
