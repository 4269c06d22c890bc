/*
 * Loads the native library util and wraps its calls: a parallel bitmap blur, and request helpers
 * that add the common fields from HTTPCaller before passing a URL or parameter list to native
 * code. initutil must run before get or post, which do nothing until init has returned a nonzero
 * handle, stored in context. release frees that handle and resets it to 0. The class also holds a
 * runtime permission check.
 */
package com.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Desc 本地util
 */

public class NUtil {

    /**
     * One thread per available processor; every blur call shares this pool.
     */
    static final int EXECUTOR_THREADS = Runtime.getRuntime().availableProcessors();
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(EXECUTOR_THREADS);

    static {

        try {
            System.loadLibrary("util");
        } catch (Exception e) {

        }
    }

    /**
     * 检查权限
     *
     * @param permission
     * @return boolean
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        // Below API 23, permissions are granted at install time, so true is returned.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
    //模糊处理
    public static Bitmap blur(Bitmap sentBitmap, int radius) {
        // The blur works on a mutable ARGB_8888 copy, leaving sentBitmap unchanged.
        final Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        final int cores = EXECUTOR_THREADS;
        final List<NativeTask> tasks = new ArrayList<NUtil.NativeTask>(cores);
        final List<NativeTask> tasks2 = new ArrayList<NUtil.NativeTask>(cores);
        // Each of the two rounds is split into one task per core index, and every task writes into
        // the same bitmap.
        for (int i = 0; i < cores; i++) {
            tasks.add(new NativeTask(bitmap, radius, cores, i, 1));
            tasks2.add(new NativeTask(bitmap, radius, cores, i, 2));
        }
        try {
            // invokeAll waits for every first-round task, so round 2 starts only after round 1 has
            // finished on all cores. If the wait is interrupted, the partly blurred copy is
            // returned.
            EXECUTOR.invokeAll(tasks);
        } catch (InterruptedException e) {
            return bitmap;
        }
        try {
            EXECUTOR.invokeAll(tasks2);
        } catch (InterruptedException e) {
            return bitmap;
        }

        return bitmap;
    }

    public static void initutil() {
        initutil(null);
    }

    public static void initutil(String privateKey) {
        MLog.i("devlog", "privateKey set:" + (privateKey != null));

        // 0 means not initialised; repeat calls keep the existing handle.
        if (context == 0) {
            context = init(RuntimeData.getInstance().getContext(), privateKey);
        }
    }

    /**
     * 释放
     */
    public static void release() {
        if (context != 0) {
            release(context);
        }
        // Reset even when it was already 0, so get and post stop at once.
        context = 0;
    }

    // 模糊处理
    private static native void blurBitMapJob(Bitmap bitmap, int radius, int threadCount, int fterThreadCount, int round);

    private static native int init(Context context, String privateKey);

    private static native void release(long context);

    private static native String getData(Context context, long id, String url);

    private static native void getData1(Context context, long id, Object list);

    private static int context = 0;

    public static String get(String url) {
        // An empty string is returned when there is no handle or no URL.
        if (context == 0)
            return "";
        if (TextUtils.isEmpty(url))
            return "";
        // For example, "a/b" becomes "a/b?" followed by the common fields, and "a/b?x=1" becomes
        // "a/b?x=1&" followed by them.
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += HTTPCaller.Instance().getCommonFieldString();
        return getData(RuntimeData.getInstance().getContext(), context, url);
    }

    public static void post(List<NameValuePair> values) {
        if (context == 0)
            return;

        // The caller's list is changed in place, because the common fields are appended to it.
        values.addAll(HTTPCaller.Instance().getCommonField());
        getData1(RuntimeData.getInstance().getContext(), context, values);
    }

    //模糊处理
    private static class NativeTask implements Callable<Void> {
        private final Bitmap _bitmapOut;
        private final int _radius;
        private final int _totalCores;
        private final int _coreIndex;
        private final int _round;

        public NativeTask(final Bitmap bitmapOut, final int radius, final int totalCores, final int coreIndex, final int round) {
            _bitmapOut = bitmapOut;
            _radius = radius;
            _totalCores = totalCores;
            _coreIndex = coreIndex;
            _round = round;
        }

        @Override
        public Void call() {
            blurBitMapJob(_bitmapOut, _radius, _totalCores, _coreIndex, _round);
            return null;
        }
    }
}
