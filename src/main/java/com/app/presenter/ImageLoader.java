package com.app.presenter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.app.controller.BaseController;
import com.app.controller.DataCallback;

/**
 * Image helper for screens and adapters. It loads through BaseController's image loader, with the
 * default image given to the constructor (-1 for none) shown while loading, on failure and for an
 * empty url.
 */
public class ImageLoader {

    /**
     * Final, so one helper keeps one default image for its lifetime; a different default needs a
     * different instance.
     */
    private final int defaultResId;

    public ImageLoader(int defaultResId) {
        this.defaultResId = defaultResId;
    }

    /**
     * Shows a network url or a local file path; placeholderResId (-1 for the constructor default)
     * stands in while loading and on failure.
     */
    public void displayImage(String url, ImageView view, int placeholderResId) {
        loader().loadImageWithPlaceholder(url, view, placeholderResId);
    }

    public void displayImage(String url, ImageView view) {
        // Uses the constructor default, which may be -1 for no image.
        displayImage(url, view, defaultResId);
    }

    /**
     * Like displayImage, and tells the callback whether the image loaded.
     */
    public void displayImage(String url, ImageView view, DataCallback<Boolean> callback) {
        // The placeholder is always the constructor default here; no overload takes both a
        // placeholder and a callback.
        loader().loadImageAdvanced(url, view, defaultResId, true, true, false, callback);
    }

    /**
     * Shows an animated (GIF) drawable resource.
     */
    public void displayResource(int resId, ImageView view) {
        loader().loadResImage(resId, view);
    }

    /**
     * Delivers the decoded bitmap, or null when it could not be loaded.
     */
    public void loadBitmap(String url, DataCallback<Bitmap> callback) {
        loader().loadBitmapSimple(url, false, callback);
    }

    /**
     * Delivers the bitmap cut to a circle with a border borderWidth pixels wide in the colour
     * resource borderColorRes, or null when it could not be loaded.
     */
    public void loadBitmapWithBorder(String url, int borderWidth, int borderColorRes, DataCallback<Bitmap> callback) {
        loader().loadBitmap(url, true, borderWidth, borderColorRes, callback);
    }

    /**
     * The shared loader keeps one default image, so it is set to this helper's before every load.
     */
    private com.app.controller.ImageLoader loader() {
        // Looked up on every call rather than kept in a field, so each load passes this helper's
        // defaultResId.
        return BaseController.getImageLoaderById(defaultResId);
    }
}
