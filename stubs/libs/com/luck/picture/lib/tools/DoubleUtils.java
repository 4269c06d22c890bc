// Stand-in for PictureSelector's DoubleUtils: tells a second tap that comes too soon after the first.
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public final class DoubleUtils {
    private static final long TIME = 800;
    private static long lastClickTime;

    private DoubleUtils() {
    }

    /** True when called again within 800 ms of the last call that returned false. */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long sinceLast = time - lastClickTime;
        // A clock that went back (a restarted process clock) counts as a fresh tap.
        if (lastClickTime != 0 && sinceLast >= 0 && sinceLast < TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
