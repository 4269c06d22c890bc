// Stand-in for Tencent Bugly's CrashReport: keeps the user id crash reports would carry; nothing is reported.
package com.tencent.bugly.crashreport;

public class CrashReport {
    private static volatile String userId;

    private CrashReport() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }
}
