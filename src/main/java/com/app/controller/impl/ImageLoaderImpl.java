/*
 * Wraps Glide behind the ImageLoader interface as a single shared instance. Its context and
 * default placeholder are shared by every caller. Callers get the instance through getInstance,
 * call setContext, then use one of the loaders. Three convenience methods route through
 * loadImageAdvanced, which sets caching, animation and corner rounding from its flags. The bitmap
 * loaders hand a Bitmap, or null, to a DataCallback instead of filling a view, and the local-file
 * loaders wrap the string in a File, so they expect a filesystem path.
 */
package com.app.controller.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.controller.DataCallback;
import com.app.controller.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.app.widget.GlideCircleTransformWithBorder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class ImageLoaderImpl implements ImageLoader {

    /**
     * Created on first use; all callers share it, and with it the same context and default
     * placeholder.
     */
    private static ImageLoaderImpl instance;
    /**
     * Drawable resource id used while loading, on error and for null models; -1 means none was
     * given. It is static, so each getInstance(int) call replaces it for every user of the loader.
     */
    private static int defaultPlaceholder = -1;
    private Context context = null;

    /**
     * Creates the instance only on the first call but always overwrites the shared default
     * placeholder with id, even when the instance already exists; synchronized so two threads
     * cannot both create an instance.
     */
    public static synchronized ImageLoaderImpl getInstance(int id) {
        if (instance == null) {
            instance = new ImageLoaderImpl();
        }
        defaultPlaceholder = id;
        return instance;
    }

    /**
     * Passes -1, so calling this also clears any default placeholder set earlier through
     * getInstance(int).
     */
    public static synchronized ImageLoaderImpl getInstance() {
        return getInstance(-1);
    }

    /**
     * A context must be set before use; loadImageAdvanced returns silently without one, while the
     * other loaders pass it straight to Glide.with.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Caches in memory and on disk, skips the transition animation and applies no corner rounding.
     */
    @Override
    public void loadImageWithPlaceholder(String url, ImageView view, int placeholder) {
        loadImageAdvanced(url, view, placeholder, true, true, false, null);
    }

    /**
     * Caches and keeps Glide's default transition, and the circle flag adds 15-pixel rounded
     * corners.
     */
    @Override
    public void preloadImageWithSize(String url, ImageView view, int placeholder) {
        loadImageAdvanced(url, view, placeholder, true, false, true, null);
    }

    /**
     * Passes -1 as placeholder so the shared default is used; the cache flag drives both memory
     * and disk caching.
     */
    @Override
    public void loadCircleImage(String url, ImageView view, boolean cache) {
        loadImageAdvanced(url, view, -1, cache, false, true, null);
    }

    /**
     * Builds every view request for the convenience methods: cache picks disk strategy ALL or
     * NONE, skip drops the transition, and circle adds 15-pixel rounded corners. The callback, if
     * given, gets true when the drawable is ready and false on failure.
     */
    @Override
    public void loadImageAdvanced(String url, ImageView view, int placeHolder, boolean cache, boolean skip, boolean circle, final DataCallback<Boolean> callback) {

        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
        if (!cache) {
            diskCacheStrategy = DiskCacheStrategy.NONE;
        }
        int res = defaultPlaceholder;
        // Only a positive id overrides the shared default, so 0 and -1 both keep
        // defaultPlaceholder.
        if (placeHolder != -1 && placeHolder > 0) {
            res = placeHolder;
        }

        // Without a context no request is made, the view keeps its current image and the callback
        // is never called.
        if (context == null) {
            return;
        }

        // A null or empty url with a known placeholder sets that resource directly, with no Glide
        // request and no callback; every other case builds the request below.
        if (TextUtils.isEmpty(url) && res != -1) {
            view.setImageResource(res);
        } else {
            RequestBuilder<Drawable> builder = Glide.with(context).load(url).placeholder(res).error(res)
                    .fallback(res)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            if (callback != null) {
                                callback.dataCallback(false);
                            }
                            // Returning false lets Glide go on to show the error drawable; the
                            // listener only observes the outcome.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (callback != null) {
                                callback.dataCallback(true);
                            }
                            // Returning false lets Glide still put the loaded drawable into the
                            // view.
                            return false;
                        }
                    }).centerCrop();
            if (skip) {
                builder.dontAnimate();
            }
            if (circle) {
                builder.apply(RequestOptions.bitmapTransform(new RoundedCorners(15)));
            }
            // When cache is false the memory cache is skipped as well, and together with the NONE
            // strategy above the load bypasses both caches.
            builder.skipMemoryCache(!cache); // 启用内存缓存
            builder.diskCacheStrategy(diskCacheStrategy);
            builder.thumbnail(0.25F); // 加载缩略图时变换的缩放比，范围：0.0到1.0
            // Glide binds the request to the view, so a later load into the same view replaces
            // this one.
            builder.into(view);
        }
    }

    /**
     * Decodes url as a Bitmap and hands it to the callback instead of a view; on failure the
     * callback gets null, so callers must treat null as the error signal.
     */
    @Override
    public void loadBitmapSimple(String url, boolean skip, final DataCallback<Bitmap> callback) {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(url);
        if (skip) {
            builder.dontAnimate();
        }
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.dataCallback(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);

                if (callback != null) {
                    callback.dataCallback(null);
                }
            }
        });
    }

    /**
     * Applies GlideCircleTransformWithBorder only when borderWith is positive. borderColor is a
     * color resource id resolved through the context, not a raw color value. The bitmap, or null
     * on failure, goes to the callback.
     */
    @Override
    public void loadBitmap(String url, boolean circle, int borderWith, int borderColor, final DataCallback<Bitmap> callback) {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(url);
        if (borderWith > 0) {
            builder.transform(new GlideCircleTransformWithBorder(context, borderWith, context.getResources().getColor(borderColor)));
        }

        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.dataCallback(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);

                if (callback != null) {
                    callback.dataCallback(null);
                }
            }
        });
    }

    /**
     * The placeholder argument here is the RoundedCorners radius in pixels. The loading, error and
     * fallback drawables all come from the shared defaultPlaceholder. It caches on disk with
     * strategy ALL and reports true or false to the callback as loadImageAdvanced does.
     */
    @Override
    public void loadImageWithCallback(String url, ImageView view, int placeholder, final DataCallback<Boolean> callback) {
        Glide.with(context).load(url).placeholder(defaultPlaceholder).error(defaultPlaceholder)
                .fallback(defaultPlaceholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        if (callback != null) {
                            callback.dataCallback(false);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.dataCallback(true);
                        }
                        return false;
                    }
                }).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCorners(placeholder))
                .into(view);
    }

    /**
     * Treats url as a filesystem path and loads that file without a transition.
     */
    @Override
    public void loadImage(String url, ImageView view) {
        Glide.with(context).load(new File(url)).dontAnimate().into(view);
    }

    /**
     * Loads the resource id as an animated GIF.
     */
    @Override
    public void loadResImage(int res, ImageView view) {
        Glide.with(context).asGif().load(res).into(view);
    }

    /**
     * Loads a local file path into the view with 15-pixel rounded corners.
     */
    @Override
    public void preloadImage(String url, ImageView imageView) {
        RequestBuilder<Drawable> mRequest = Glide.with(context).load(new File(url));
        mRequest.apply(RequestOptions.bitmapTransform(new RoundedCorners(15)));
        mRequest.into(imageView);
    }

    /**
     * A null url shows the shared default placeholder through Glide; any other value is loaded as
     * a local file path.
     */
    @Override
    public void clearImage(String url, ImageView view) {
        if (url == null) {
            Glide.with(context).load(defaultPlaceholder)
                    .into(view);
        } else {
            Glide.with(context).load(new File(url)).into(view);
        }
    }
}
