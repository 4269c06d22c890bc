/*
 * Contract for loading images into Android ImageViews or as Bitmaps, with variants for placeholder
 * resources, memory and disk cache flags, circular images, target sizes and completion callbacks,
 * plus preloading and clearing.
 */
package com.app.controller;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 作用：图片加载接口
 */
public interface ImageLoader {

    void loadResImage(int resId, ImageView imageView);
    void loadImage(String url,ImageView imageView);
    void loadImageWithPlaceholder(String url,ImageView imageView,int placeholderResId);
    /**
     * Completion is reported as a Boolean through the callback instead of a return value.
     */
    void loadImageWithCallback(String url, ImageView imageView, int placeholderResId, final DataCallback<Boolean> callback);
    void loadImageAdvanced(String url, ImageView imageView, int placeholderResId, boolean diskCacheStrategy, boolean skipMemoryCache, boolean fitCenter, final DataCallback<Boolean> callback);
    void loadCircleImage(String url,ImageView imageView,boolean skipMemoryCache);
    /**
     * Delivers the Bitmap through the callback rather than binding it to a view, so no ImageView
     * is needed.
     */
    void loadBitmap(String url,boolean isSkipMemoryCache,int width ,int height,DataCallback<Bitmap> bitmapCallBack);
    void loadBitmapSimple(String url,boolean isSkipMemoryCache,DataCallback<Bitmap> bitmapCallBack);

    void preloadImage(String url, ImageView imageView);
    void preloadImageWithSize(String url, ImageView imageView, int size);
    void clearImage(String url,ImageView imageView);
}
