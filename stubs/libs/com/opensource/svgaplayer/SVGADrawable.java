// Stand-in for SVGAPlayer's SVGADrawable: the animation's frames are not drawn; only the dynamic images (centred, fitted) and texts are.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;

public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private boolean cleared = false;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    /** A cleared drawable draws nothing (used after playback when the view clears after stop). */
    void setCleared(boolean cleared) {
        if (this.cleared != cleared) {
            this.cleared = cleared;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (cleared || dynamicItem == null) {
            return;
        }
        Rect bounds = getBounds();
        float y = bounds.top;
        // Each dynamic image is centred in the bounds and fitted to half of them, so later images
        // cover earlier ones, rather than being placed on the layer its key names as in
        // SVGAPlayer; e.g. 400x300 bounds and a 100x100 bitmap give scale min(2, 1.5) = 1.5, a
        // centred 150x150 box.
        for (Bitmap bitmap : dynamicItem.dynamicImages.values()) {
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            float scale = Math.min(bounds.width() / 2f / bitmap.getWidth(), bounds.height() / 2f / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            RectF dst = new RectF(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
            canvas.drawBitmap(bitmap, null, dst, paint);
            y = Math.max(y, dst.bottom);
        }
        // Texts are stacked downward, centred, from the lowest image bottom (or the top edge when
        // no image is drawn), not placed on their keyed layers.
        for (StaticLayout layout : dynamicItem.dynamicTexts.values()) {
            if (layout == null) {
                continue;
            }
            canvas.save();
            canvas.translate(bounds.centerX() - layout.getWidth() / 2f, y);
            layout.draw(canvas);
            canvas.restore();
            y += layout.getHeight();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return videoItem == null ? -1 : (int) videoItem.videoWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return videoItem == null ? -1 : (int) videoItem.videoHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
