/*
 * Glide transformation that centre-crops to a square, paints it as a circle and strokes a border
 * ring over it. equals, hashCode and updateDiskCacheKey take their identity from the border width
 * and colour, so Glide's caches keep results with different borders apart.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide变换：把图片裁成圆形并加一圈边框
 */
public class GlideCircleTransformWithBorder extends BitmapTransformation {

    private static final String ID = "com.app.widget.GlideCircleTransformWithBorder";

    private final float borderWidth;
    private final int borderColor;
    private final Paint borderPaint;

    /**
     * @param borderWidth 边框宽度(px)
     * @param borderColor 边框颜色值
     */
    public GlideCircleTransformWithBorder(Context context, int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Crops to the shorter side, centred: a 200x300 bitmap gives size 200, x 0 and y 50.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        // The image fills a circle of radius r. The border circle uses radius r - borderWidth/2 so
        // its stroke ends at the edge: size 200 with width 4 gives r 100, stroke radius 98 and a
        // ring from 96 to 100.
        canvas.drawCircle(r, r, r, paint);
        // 边框画在圆的内侧，宽度不超出图片
        canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint);
        // createBitmap may return the source itself when the crop covers the whole bitmap, so only
        // a separate copy is recycled; the input is left untouched.
        if (squared != toTransform) {
            squared.recycle();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideCircleTransformWithBorder)) {
            return false;
        }
        GlideCircleTransformWithBorder other = (GlideCircleTransformWithBorder) o;
        return other.borderWidth == borderWidth && other.borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        // Equal transforms get equal hashes. The width is truncated to int here, which can only
        // add collisions.
        return ID.hashCode() + 31 * (int) borderWidth + 17 * borderColor;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + borderWidth + "," + borderColor).getBytes(Charset.forName("UTF-8")));
    }
}
