// Stand-in for the app's DiscoverySliderView slide: a full-bleed image loaded with Glide that reports taps.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Creates its image view once and reuses it, reloading the url through Glide on every getView
 * call.
 */
public class DiscoverySliderView extends BaseSliderView {
    private ImageView imageView;

    public DiscoverySliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSliderClick();
                }
            });
        }
        imageView.setScaleType(getScaleType());
        if (!TextUtils.isEmpty(getUrl())) {
            Glide.with(context).load(getUrl()).into(imageView);
        }
        return imageView;
    }
}
