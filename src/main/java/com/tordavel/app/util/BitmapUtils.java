/*
 * Measures and loads images and video frames from local files. loadBitmapFromFile decodes twice:
 * first it reads only the image bounds, then computeSampleSize sets a subsampling factor, then the
 * real decode runs. getImageSize uses the same bounds-only pass to report dimensions.
 * calculateScaledSize is separate from decoding and sizes a display box relative to the screen
 * width.
 */
package com.tordavel.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.app.util.MLog;

import java.io.File;

/**
 * Bitmap 工具类
 */

public class BitmapUtils {

    /**
     * 获取图片的尺寸
     *
     * @param path 文件路径 （本地）
     * @return
     */
    public static String getImageSize(String path) {
        // A 1080 by 1920 file gives "1080X1920"; when the file can't be decoded the sizes are not
        // positive and null is returned.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(path, opt);
        if (opt.outWidth > 0 && opt.outHeight > 0) {
            int w = opt.outWidth;
            int h = opt.outHeight;
            return w + "X" + h;
        }
        return null;
    }


    /**
     * 根据文件路径加载图片
     *
     * @param path
     * @return
     */
    public static Bitmap loadBitmapFromFile(String path) {
        Bitmap bitmap = null;
        // Returns null when the path does not exist. The same Options object carries the measured
        // size into computeSampleSize and then the chosen sample size into the second decode.
        if (new File(path).exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;//只读边,不读内容
            BitmapFactory.decodeFile(path, opt);
            computeSampleSize(opt);

            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, opt);
        }
        return bitmap;
    }

    /**
     * 获取视频的一帧作为封面
     *
     * @param path 视频的本地路径
     * @return
     */
    public static Bitmap getVideoFrame(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException for a bad path.
            mmr.setDataSource(path);

            Bitmap bitmap = mmr.getFrameAtTime();
            return bitmap;
        } finally {
            try {
                // The retriever is released whether or not a frame was read, while exceptions from
                // setDataSource or getFrameAtTime still reach the caller.
                mmr.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    //压缩图片
    private static void computeSampleSize(BitmapFactory.Options options) {
        // The factor is the integer ratio of the longer side to its limit. A 4000 by 3000
        // landscape image gives 4000 / 1080 = 3, while a 1500 by 1000 image gives 1, which means
        // no reduction. Images within 1080 by 1920 keep the default sample size.
        if (options == null) {
            return;
        }
        int h = options.outHeight;
        int w = options.outWidth;
        // 最大宽度
        int maxW = 1080;
        // 最大高度
        int maxH = 1920;
        if (w > maxW || h > maxH) {
            if (w > h) {
                // 横向图片，以宽度为基准
                options.inSampleSize = w / maxW;
            } else if (w < h) {
                // 纵向图片，以高度为基准
                options.inSampleSize = h / maxH;
            } else {
                //宽度和高度一样的正方形图片，按照宽度来缩放
                options.inSampleSize = w / maxW;
            }
        }
    }

    /**
     * 计算缩放后的大小
     *
     * @param defaultWidth
     * @param defaultHeight
     * @return
     */
    public static int[] calculateScaledSize(int defaultWidth, int defaultHeight) {
        // 宽度
        int width = defaultWidth * 2 / 7;
        // 高度
        int height = defaultHeight * 2 / 7;

        MLog.i("pelnar", "defaultWidth：" + width + "---defaultHeight：" + height);

        // Both sides are cut to 2/7 and then divided by the ratio of that width to 2/7 of the
        // screen width. The result's width is about 2/7 of the screen, and the height keeps the
        // aspect ratio. For 700 by 1400 on a 1080-pixel screen, the cut size is 200 by 400, the
        // target 308, the scale about 0.649 and the result about 308 by 616. A width below 4
        // becomes 0, and the cut sizes are then returned as they are.
        if (width != 0) {

            MLog.i("pelnar", "ScreenUtil.getWidthPixels():" + DensityUtil.getWidthPixels());

            float widthScale = width == 0 ? 0 : (float) width / (DensityUtil.getWidthPixels() * 2 / 7);
            MLog.i("pelnar", "缩放比例：" + widthScale);
            int[] size = new int[2];
            size[0] = (int) (width / widthScale);
            size[1] = (int) (height / widthScale);

            MLog.i("pelnar", "defaultWidth / widthScale：" + width / widthScale + "---defaultHeight / widthScale：" + height / widthScale);

            return size;
        }

        return new int[]{width, height};
    }

}
