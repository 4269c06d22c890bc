package com.app.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * android.util.Log wrapper. d/i/v only print while {@link #debug} is on; w/e always print.
 * r(...) also appends the line to an in-memory report buffer that getReportLog() hands out
 * (and empties) so it can be uploaded with a call report.
 */
public class MLog {

    /**
     * Global debug switch; callers also read it to decide whether to print stack traces.
     */
    public static boolean debug = false;

    private static final String DEFAULT_TAG = "MLog";
    /**
     * The report buffer keeps at most this many characters; the oldest lines are dropped first.
     */
    private static final int MAX_REPORT_LENGTH = 32 * 1024;
    private static final StringBuilder reportLog = new StringBuilder();

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag(tag), text(msg));
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag(tag), text(msg));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag(tag), text(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), text(msg));
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    /**
     * Logs the line and keeps it for the next report.
     */
    public static void r(String tag, String msg) {
        // Printed at info level even when debug is off.
        Log.i(tag(tag), text(msg));
        // SimpleDateFormat is not thread-safe, so each call builds its own; Locale.US keeps the
        // digits ASCII.
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        // getReportLog takes the same lock, so no line is lost between its read and its clear.
        synchronized (reportLog) {
            reportLog.append(time).append(' ').append(tag(tag)).append(": ").append(text(msg)).append('\n');
            // Whole lines are dropped from the front. Example: a length of 32800 gives overflow
            // 32, and everything up to the first newline at or after index 32 goes, leaving at
            // most 32768 chars that start on a line boundary. A single line longer than the limit
            // empties the buffer.
            int overflow = reportLog.length() - MAX_REPORT_LENGTH;
            if (overflow > 0) {
                int cut = reportLog.indexOf("\n", overflow);
                reportLog.delete(0, cut < 0 ? reportLog.length() : cut + 1);
            }
        }
    }

    public static void r(String msg) {
        r(DEFAULT_TAG, msg);
    }

    /**
     * Returns the lines collected by r(...) since the last call and empties the buffer.
     */
    public static String getReportLog() {
        synchronized (reportLog) {
            String result = reportLog.toString();
            reportLog.setLength(0);
            return result;
        }
    }

    private static String tag(String tag) {
        // An empty tag is replaced as well as a null one.
        return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
    }

    // Log.println rejects a null message.
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }
}
