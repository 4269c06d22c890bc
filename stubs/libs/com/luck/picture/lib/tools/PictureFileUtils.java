// Stand-in for PictureSelector's PictureFileUtils: makes the file a camera capture is written to.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;

public final class PictureFileUtils {

    private PictureFileUtils() {
    }

    /**
     * A new file in the app's external Pictures (or Movies, for videos) folder, named
     * {@code fileName} or the current time, with the suffix {@code format} (e.g. ".JPEG").
     */
    public static File createCameraFile(Context context, int type, String fileName, String format) {
        String dirType = type == PictureMimeType.ofVideo() ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        File dir = context.getExternalFilesDir(dirType);
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirType);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = TextUtils.isEmpty(fileName) ? String.valueOf(System.currentTimeMillis()) : fileName;
        return new File(dir, name + (format == null ? "" : format));
    }
}
