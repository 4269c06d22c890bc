/*
 * Static helpers used across the app. They check URL strings, read manifest meta-data, package and
 * device identifiers, check connectivity, format times, speeds and hashes, read the web bundle's
 * app.json, and open system screens such as the installer, app settings and network settings. The
 * class keeps no state besides constants. Several methods fall back to the context held by
 * RuntimeData when none is passed. Many catch exceptions and return an empty string, zero, false
 * or null instead of throwing.
 */
package com.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Device, app and formatting helpers.
 */
public class Util {

    /**
     * Manifest &lt;meta-data&gt; name that may name the server base URL (used when no URL was saved
     * in the settings yet).
     */
    public static final String META_SERVER_URL = "server_url";

    /**
     * Optional http(s) scheme, then a host with a dot (or localhost / an IPv6 literal), an
     * optional port and an optional path or query.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "^(https?://)?([A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+|localhost|\\[[0-9A-Fa-f:.]+\\])(:\\d{1,5})?([/?#].*)?$");

    /**
     * Serves as the channel id, and also as its name when RuntimeData has no context.
     */
    private static final String DOWNLOAD_CHANNEL_ID = "download";

    /**
     * True for a full URL or a host-like string ("www.a.com/x", "10.0.2.2:8080"); false for
     * paths such as "/api/users" or "api/users".
     */
    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return URL_PATTERN.matcher(url.trim()).matches();
    }

    /**
     * Second spelling of isUrl with identical results.
     */
    public static boolean isURL(String url) {
        return isUrl(url);
    }

    /**
     * Server base URL given by the app's manifest meta-data {@link #META_SERVER_URL}, or null.
     */
    public static String getUrl(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // GET_META_DATA is needed, or the returned info carries no metaData bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, which gives null
            // like a missing key.
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(META_SERVER_URL);
                // Non-string values, such as a number, come back through toString().
                return value == null ? null : value.toString();
            }
        } catch (Exception e) {
            // Any failure, including an unknown package name, is logged and yields null.
            MLog.e("Util", "getUrl: " + e);
        }
        return null;
    }

    public static int dip2px(float dp) {
        // Uses the system's display metrics, so no Context is needed.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10dp at density 2.75 is 27.5 + 0.5 = 28,
        // giving 28.
        return (int) (dp * density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is still connecting counts as unavailable.
            return info != null && info.isConnected();
        } catch (Exception e) {
            MLog.e("Util", "isNetworkAvailable: " + e);
            return false;
        }
    }

    /**
     * Encodes a device id (IMEI/IMSI/MAC) before it is sent: Base64 of its UTF-8 bytes, without
     * line breaks.
     */
    public static String codeExchage(String code) {
        if (code == null) {
            return "";
        }
        try {
            // NO_WRAP keeps long ids on one line. For example, "abc" becomes "YWJj".
            return Base64.encodeToString(code.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing manager or a null id becomes "", so callers can concatenate without null
            // checks.
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            // No READ_PHONE_STATE, or not readable on this Android version.
            return "";
        }
    }

    /**
     * IMSI of the SIM; only one SIM slot is readable through the public API, so slot is ignored
     * beyond 0.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(int slot, Context context) {
        // Any slot other than 0 returns "" without touching the telephony service.
        if (slot != 0) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // A null address becomes "". Any failure also yields "", as for IMEI and IMSI.
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        // Size in pixels as this context's resources report it.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the application label from the manifest. Any failure yields "".
            CharSequence label = pm.getApplicationLabel(context.getApplicationInfo());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be null when the manifest sets none, and then "" is returned.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 is enough, because only versionCode and versionName are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            MLog.e("Util", "getPackageInfo: " + e);
            return null;
        }
    }

    /**
     * Comma list of the SDKs the app has integrated (AppConfig.sdks, e.g. "wxpay").
     */
    public static String getSupportSdk(Context context) {
        AppConfig config = RuntimeData.getInstance().getAppConfig();
        // Without a config or its sdks value the result is "" rather than null.
        if (config == null || config.sdks == null) {
            return "";
        }
        return config.sdks;
    }

    /**
     * Remaining time as "42s-unit" below a minute, else "3min-unit 5s-unit".
     */
    public static String formatTime(int seconds, String secondUnit, String minuteUnit) {
        // Units are appended with no space. With "s" and "min": 59 gives 59s, 120 gives 2min, and
        // 125 gives 2min5s. A negative value falls into this first branch and is printed as is.
        if (seconds < 60) {
            return seconds + secondUnit;
        }
        int minutes = seconds / 60;
        int rest = seconds % 60;
        if (rest == 0) {
            return minutes + minuteUnit;
        }
        return minutes + minuteUnit + rest + secondUnit;
    }

    public static String formatSpeed(long bytesPerSecond) {
        // 1023 prints 1023B/s, 1536 prints 1.5KB/s, and 3145728 prints 3.0MB/s. Locale.US keeps
        // the dot as decimal separator whatever the device locale is.
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + "B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024f);
        }
        return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024f * 1024f));
    }

    public static String md5(String text) {
        if (text == null) {
            // Null is hashed as the empty string.
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns each signed byte into 0..255, printed as two lowercase
                // hex digits, so the result has 32 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the decimal hashCode is returned instead, which is
            // not a hex digest.
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * Extension after the last dot of the last path segment (query and fragment ignored), or "".
     */
    public static String getExtensionName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int end = path.length();
        int q = path.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = path.indexOf('#');
        // A '#' only moves the end when it comes before any '?'.
        if (h >= 0 && h < end) {
            end = h;
        }
        String clean = path.substring(0, end);
        int slash = clean.lastIndexOf('/');
        int dot = clean.lastIndexOf('.');
        // A dot inside a folder name ("a.v2/file"), no dot, or a trailing dot ("name.") all give
        // "".
        if (dot < 0 || dot < slash || dot == clean.length() - 1) {
            return "";
        }
        return clean.substring(dot + 1);
    }

    /**
     * Parses dist/app.json of the unzipped web bundle; null while the file is missing or not
     * valid JSON.
     */
    public static JSONObject getAnalysisZipJson() {
        // The path is built from WeexUtil.getWeexJsPath() plus /dist/app.json.
        File file = new File(WeexUtil.getWeexJsPath() + "/dist/app.json");
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // One buffer is sized by the file length. The loop repeats because a single read may
            // return fewer bytes. An early end (-1) stops it, and only the bytes actually read are
            // parsed.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
            return JSON.parseObject(new String(data, 0, offset, "UTF-8"));
        } catch (Exception e) {
            // Read and parse errors are logged and give null.
            MLog.e("Util", "getAnalysisZipJson: " + e);
            return null;
        } finally {
            // The stream is closed on every path, and a failing close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The notification channel downloads are posted on (Android 8+).
     */
    public static NotificationChannel getNotificationChannelOne() {
        Context context = RuntimeData.getInstance().getContext();
        // The name is the app label, or the id itself when RuntimeData has no context yet.
        String name = context == null ? DOWNLOAD_CHANNEL_ID : getAppName(context);
        // NotificationChannel exists from API 26, so this is only reachable on Android 8 and
        // later.
        return new NotificationChannel(DOWNLOAD_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Starts the system installer for an APK. On Android 7+ the file goes through the support
     * FileProvider with authority "&lt;package&gt;.provider".
     */
    public static void openAPK(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return;
        }
        File file = new File(apkPath);
        // A missing file is logged and nothing is started.
        if (!file.exists()) {
            MLog.e("Util", "openAPK: no file " + apkPath);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-activity context start the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            MLog.e("Util", "openAPK: " + e);
        }
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void gotoAppDetailSettingIntent(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(appDetailIntent(activity));
    }

    public static void gotoAppDetailSettingIntent(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // requestCode lets the activity learn in onActivityResult that the user came back from the
        // settings screen.
        activity.startActivityForResult(appDetailIntent(activity), requestCode);
    }

    private static Intent appDetailIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details screen picks the app from a Uri of the form package:<this package name>.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * Opens the system network settings.
     */
    public static void goToSetting() {
        Context context = RuntimeData.getInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // The RuntimeData context may not be an activity, hence NEW_TASK. A missing settings
            // screen is caught and logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            MLog.e("Util", "goToSetting: " + e);
        }
    }

    public static boolean isActivityUseable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17. Older versions rely on the isFinishing check alone.
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }

    /**
     * Turns mobile data on or off through the hidden ConnectivityManager method; not allowed for
     * normal apps on newer Android versions, where this only logs.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The method is looked up by name at runtime. Any lookup, access or invocation
            // failure, including a SecurityException, only logs a warning.
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(cm, enabled);
        } catch (Exception e) {
            MLog.w("Util", "setMobileDataEnabled: " + e);
        }
    }

    /**
     * Turns Wi-Fi on or off (ignored by Android 10 and later for normal apps).
     */
    @SuppressLint("MissingPermission")
    public static void setWIFIEnabled(Context context, boolean enabled) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // setWifiEnabled is called only when the state differs, so asking for the current
            // state does nothing.
            if (wm != null && wm.isWifiEnabled() != enabled) {
                wm.setWifiEnabled(enabled);
            }
        } catch (Exception e) {
            MLog.w("Util", "setWIFIEnabled: " + e);
        }
    }

    /**
     * Dark status-bar text and icons (Android 6+).
     */
    public static void setStatusBarTextColor(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The flag is ORed into the current visibility, so flags already set, such as fullscreen
        // ones, stay in place.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
