package com.app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.app.model.RuntimeData;

import java.io.File;

/**
 * Storage roots FileUtil can save into, and the free space on each. A root that does not exist
 * or cannot be written reports 0 bytes, so FileUtil moves on to the next one. The external roots
 * end with "/", the internal one does not (FileUtil adds the separator).
 */
public class StorageUtil {

    private static final String SDCARD2_DIR = "/mnt/sdcard2";
    private static final String EMMC_DIR = "/mnt/emmc";

    public static String getExternalStorageDirectory() {
        return withSlash(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static long getExternaltStorageAvailableSpace() {
        // A card that is missing or mounted read-only reports 0 even if its directory exists.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return availableSpace(Environment.getExternalStorageDirectory());
    }

    public static String getSdcard2StorageDirectory() {
        return withSlash(SDCARD2_DIR);
    }

    public static long getSdcard2StorageAvailableSpace() {
        return availableSpace(new File(SDCARD2_DIR));
    }

    public static String getEmmcStorageDirectory() {
        return withSlash(EMMC_DIR);
    }

    public static long getEmmcStorageAvailableSpace() {
        return availableSpace(new File(EMMC_DIR));
    }

    /**
     * First entry of the SECONDARY_STORAGE variable some devices set for a removable card, or null.
     */
    public static String getOtherExternalStorageDirectory() {
        File dir = otherExternalDir();
        return dir == null ? null : withSlash(dir.getAbsolutePath());
    }

    public static long getOtherExternaltStorageAvailableSpace() {
        File dir = otherExternalDir();
        return dir == null ? 0 : availableSpace(dir);
    }

    /**
     * The app's private files folder.
     */
    public static String getInternalStorageDirectory() {
        Context context = RuntimeData.getInstance().getContext();
        return context.getFilesDir().getAbsolutePath();
    }

    public static long getInternalStorageAvailableSpace() {
        Context context = RuntimeData.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        return availableSpace(context.getFilesDir());
    }

    private static File otherExternalDir() {
        String env = System.getenv("SECONDARY_STORAGE");
        if (TextUtils.isEmpty(env)) {
            return null;
        }
        // The variable may list several paths separated by ':'; only the first is used, so
        // "/storage/a:/storage/b" gives /storage/a.
        String first = env.split(":")[0];
        return TextUtils.isEmpty(first) ? null : new File(first);
    }

    private static long availableSpace(File dir) {
        // A path that is missing, not a directory or not writable gives 0, so FileUtil skips that
        // root.
        if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
            return 0;
        }
        // Usable space, not free space: only the bytes this app may actually write are counted.
        return dir.getUsableSpace();
    }

    private static String withSlash(String path) {
        // Adds the separator only once: "/mnt/emmc" becomes "/mnt/emmc/", and "/mnt/emmc/" stays
        // as it is.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
