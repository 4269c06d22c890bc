package com.tordavel.app.util;

import android.content.res.Resources;

/**
 * Screen density helpers; they read the system display metrics, so no Context is needed.
 */
public class DensityUtil {

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds: 3dp at density 2.75 is 8.25, which gives 8.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidthPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
