// Stand-in for the daimajia slider's BaseSliderView (the app's modified copy): one slide with an image url, index and redirect url.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class BaseSliderView {
    protected final Context context;
    private String url;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private OnSliderClickListener onSliderClickListener;
    private int index;
    private String redirectUrl;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Sets the url of the slide's image. */
    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public BaseSliderView setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    /** Stores the slide's position in the banner list. */
    public BaseSliderView a(int index) {
        this.index = index;
        return this;
    }

    /** Stores the url the slide opens when clicked. */
    public BaseSliderView b(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    /** The slide's position stored by {@link #a(int)}. */
    public int d() {
        return index;
    }

    /** The redirect url stored by {@link #b(String)}. */
    public String e() {
        return redirectUrl;
    }

    /** Tells the click listener, if any, that this slide was tapped. */
    protected void performSliderClick() {
        if (onSliderClickListener != null) {
            onSliderClickListener.onSliderClick(this);
        }
    }

    /** The view shown as this slide's page. */
    public abstract View getView();

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
