/*
 * Static UI helpers for Android views and app state. They pick drawables and gradient colors for
 * status dots, level badges and tags, recolor the status bar, open the app's settings page, check
 * overlay permission and turn HTML links into clickable text. Several methods feed each other:
 * setStatusIndicator goes through setLeftDrawable, and setLevelBackground takes its colors from
 * getLevelColors and draws them with setGradientBackground. bringAppToFront first asks
 * isAppInForeground, and hasFloatPermission falls back to checkOpsPermission on older systems. The
 * class has no fields, so each call works only on its arguments and the system services it looks
 * up.
 */
package com.tordavel.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.model.RuntimeData;
import com.app.util.MLog;
import com.tordavel.app.R;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public class AppUiUtils {

    /**
     * Maps an online status code to a colored dot drawn left of the text. A status of -1 hides the
     * view and returns, and 0 to 3 choose the online, busy, offline or do-not-disturb dot. Any
     * other value keeps the online dot set as the default. The method never sets the view visible,
     * so a view hidden by -1 stays invisible until the caller shows it again.
     */
    public static void setStatusIndicator(TextView statusIndicator, int onlineStatus) {
        if (onlineStatus == -1) {
            statusIndicator.setVisibility(View.INVISIBLE);
            return;
        }

        int status_resource = R.drawable.shape_circle_online;
        //在线
        if (onlineStatus == 0) {
            status_resource = R.drawable.shape_circle_online;
        }
        //在聊
        else if (onlineStatus == 1) {
            status_resource = R.drawable.shape_circle_busy;
        }
        //休息
        else if (onlineStatus == 2) {
            status_resource = R.drawable.shape_circle_offline;
        }
        //免打扰
        else if (onlineStatus == 3) {
            status_resource = R.drawable.shape_circle_do_not_disturb;
        }
        setLeftDrawable(statusIndicator, status_resource);
    }

    /**
     * 设置TextView左边的图标drawable
     *
     * @param textView
     * @param resourceId
     */
    public static void setLeftDrawable(TextView textView, int resourceId) {
        // setCompoundDrawables expects drawables whose bounds are already set, so the bounds are
        // set here to the drawable's minimum size before it is attached.
        Drawable drawable = textView.getContext().getResources().getDrawable(resourceId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Passing null for top, right and bottom clears any drawables previously set on those
        // sides.
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置状态栏的颜色
     *
     * @param activity
     * @param color
     */
    public static void setStatusBarColor2(final Activity activity, int color) {
        // Only API 21 and later take this path; on older systems the method does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            final View decorView = activity.getWindow().getDecorView();
            // The listener lets the view consume the insets as usual and then returns a copy whose
            // top inset is zero. The layout therefore reserves no room under the status bar, while
            // the left, right and bottom insets stay as they were.
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    //去掉顶部状态栏的内边距
                    insets = v.onApplyWindowInsets(insets);
                    return insets.replaceSystemWindowInsets(
                            insets.getSystemWindowInsetLeft(),
                            0,
                            insets.getSystemWindowInsetRight(),
                            insets.getSystemWindowInsetBottom());
                }
            });
            // Asks for a fresh insets pass so the new listener takes effect right away.
            ViewCompat.requestApplyInsets(decorView);
            // color is a color resource id; ContextCompat resolves it to an ARGB value before it
            // is applied.
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, color));
        }
    }

    /**
     * 动态设置圆角背景颜色
     *
     * @param viewGroup
     * @param level
     */
    public static void setLevelBackground(View viewGroup, int level) {
        // Level 0 means no badge, so the view is removed from layout. Any other level, including
        // negatives, shows the view with a left-to-right gradient, 23dp corners and colors from
        // getLevelColors.
        if (level == 0) {
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.setVisibility(View.VISIBLE);
            float radius = DensityUtil.dp2px(23.0F);
            int[] colors = getLevelColors(viewGroup.getContext(), level);
            setGradientBackground(viewGroup, radius, colors);

        }

    }

    /**
     * 根据等级获取颜色值
     *
     * @param context
     * @param level
     * @return
     */
    private static int[] getLevelColors(Context context, int level) {
        // Levels are grouped in bands of five, each with its own start and end color: 1 to 5, 6 to
        // 10 and so on up to 36 to 40, and every level above 40 shares the ninth pair. For
        // example, level 12 falls in the 11 to 15 band and gets the level three colors. Zero and
        // negative levels land in the first band because its only test is level <= 5.
        int[] colors;
        if (level <= 5) {
            colors = new int[]{
                    context.getResources().getColor(R.color.level_one_start_color),
                    context.getResources().getColor(R.color.level_one_end_color)
            };

        } else if (level > 5 && level <= 10) {
            colors = new int[]{
                    context.getResources().getColor(R.color.level_two_start_color),
                    context.getResources().getColor(R.color.level_two_end_color)
            };

        } else if (level > 10 && level <= 15) {
            colors = new int[]{
                    context.getResources().getColor(R.color.level_three_start_color),
                    context.getResources().getColor(R.color.level_three_end_color)
            };

        } else if (level > 15 && level <= 20) {
            colors = new int[]{
                    context.getResources().getColor(R.color.level_four_start_color),
                    context.getResources().getColor(R.color.level_four_end_color)
            };

        } else if (level > 20 && level <= 25) {
            colors = new int[]{
                    context.getResources().getColor(R.color.level_five_start_color),
                    context.getResources().getColor(R.color.level_five_end_color)
            };

        } else if (level > 25 && level <= 30) {
            colors = new int[]{
                    context.getResources().getColor(R.color.level_six_start_color),
                    context.getResources().getColor(R.color.level_six_end_color)
            };

        } else if (level > 30 && level <= 35) {
            colors = new int[]{
                    context.getResources().getColor(R.color.level_seven_start_color),
                    context.getResources().getColor(R.color.level_seven_end_color)
            };

        } else if (level > 35 && level <= 40) {
            colors = new int[]{
                    context.getResources().getColor(R.color.level_eight_start_color),
                    context.getResources().getColor(R.color.level_eight_end_color)
            };

        } else if (level > 40) {
            colors = new int[]{
                    context.getResources().getColor(R.color.level_nine_start_color),
                    context.getResources().getColor(R.color.level_nine_end_color)
            };

        } else {
            colors = new int[]{R.color.level_one_start_color, R.color.level_one_end_color};
        }

        return colors;
    }

    /**
     * 设置view背景颜色
     *
     * @param view
     * @param radius
     * @param colors
     */
    public static void setGradientBackground(View view, float radius, int[] colors) {
        // A new GradientDrawable is built on each call, with one radius on all four corners. The
        // colors blend left to right in array order, so the first entry sits at the left edge.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColors(colors);
        view.setBackground(gradientDrawable);
    }

    /**
     * Picks one of four tag shapes by id: ids 0 to 3 select their own shape, and an id of 4 or
     * more falls back to the first shape.
     */
    public static int getTagShapeResource(int id) {
        int resouce = R.drawable.shape_tag_one;
        int[] drawables = new int[]{
                R.drawable.shape_tag_one,
                R.drawable.shape_tag_two,
                R.drawable.shape_tag_three,
                R.drawable.shape_tag_four
        };

        if (id < drawables.length) {
            resouce = drawables[id];
        }

        return resouce;
    }

    /**
     * 根据下标设置标签背景
     *
     * @param view
     * @param index
     */
    public static void setTagBackground(Context context, View view, int index) {
        // Unlike setGradientBackground, this gradient runs top to bottom and its corners differ
        // from each other.
        GradientDrawable gradientDrawable = new GradientDrawable();

        int[] colors = {
                context.getResources().getColor(R.color.tag_one_start_color),
                context.getResources().getColor(R.color.tag_one_end_color)
        };

        // Index 1, 2 and 3 pick the second, third and fourth color pairs; any other index,
        // including 0, keeps the first pair set above.
        if (index == 1) {
            colors = new int[]{
                    context.getResources().getColor(R.color.tag_two_start_color),
                    context.getResources().getColor(R.color.tag_two_end_color)
            };
        } else if (index == 2) {
            colors = new int[]{
                    context.getResources().getColor(R.color.tag_three_start_color),
                    context.getResources().getColor(R.color.tag_three_end_color)
            };
        } else if (index == 3) {
            colors = new int[]{
                    context.getResources().getColor(R.color.tag_four_start_color),
                    context.getResources().getColor(R.color.tag_four_end_color)
            };
        }

        MLog.i("corvan", "index:" + index);

        gradientDrawable.setColors(colors);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        float cornerRadius1 = DensityUtil.dp2px(50.0F);
        float smallCornerRadius1 = DensityUtil.dp2px(3.0F);
        float smallCornerRadius2 = DensityUtil.dp2px(3.0F);
        float cornerRadius2 = DensityUtil.dp2px(50.0F);
        // Radii come in x,y pairs, clockwise from the top-left corner. Top-left and bottom-right
        // are rounded by 50dp, while top-right and bottom-left get only 3dp, which gives a
        // leaf-shaped tag.
        gradientDrawable.setCornerRadii(new float[]{cornerRadius1, cornerRadius1, smallCornerRadius1, smallCornerRadius1,
                cornerRadius2, cornerRadius2, smallCornerRadius2, smallCornerRadius2});

        view.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * 启动app权限申请界面
     *
     * @param context
     */
    public static void openAppSettings(Context context) {
        // From API 9 the system app-details screen is opened with a package: URI naming this app.
        // Older systems reach it only by launching the settings app's InstalledAppDetails activity
        // with the package name as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets the screen be started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } else if (Build.VERSION.SDK_INT <= 8) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            context.startActivity(intent);
        }
    }

    /**
     * 获取url中的name
     *
     * @param url
     * @return
     */
    public static String extractNameSegment(String url) {
        // Returns the text between the last underscore and the last dot, so icon_star.png gives
        // star. With no underscore the start index is -1, and the result then begins at the start
        // of the string. Null and empty input give an empty string.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int start = url.lastIndexOf("_");
        int end = url.lastIndexOf(".");
        return url.substring(start + 1, end);
    }

    /**
     * 判断该应用是否在运行，且处于前台状态
     *
     * @param pContext
     * @return
     */
    public static boolean isAppInForeground(Context pContext) {
        // Looks for a running process marked IMPORTANCE_FOREGROUND whose name equals this app's
        // process name. A background or cached process of the same app does not count.
        ActivityManager am = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> run_list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo run_info : run_list) {
            if (run_info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (run_info.processName.equals(pContext.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将app拉回前台
     *
     * @param context
     * @param flage   true时拉回后还会启动主界面 false时拉回后直接返回
     */
    public static void bringAppToFront(Context context, boolean flage) {
        // Nothing happens while the app is already in the foreground. Otherwise the method moves
        // this app's task to the front. With flage false it stops there; if no matching task is
        // found, or flage is true, it also starts the configured main activity.
        boolean isAppRunning = false;
        String MY_PKG_NAME = context.getPackageName();
        //判断app是否在前台运行
        isAppRunning = isAppInForeground(context);

        //不在前台
        if (!isAppRunning) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Up to 500 tasks are listed, and the first one whose top activity belongs to this
            // package is chosen.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(500);
            for (ActivityManager.RunningTaskInfo info : list) {
                MLog.i("corvan", "当前运行的包名:" + info.topActivity.getPackageName() + " 当前app的包名:" + MY_PKG_NAME);
                if (info.topActivity.getPackageName().equals(MY_PKG_NAME)) {
                    MLog.i("corvan", "app将要拉回到前台:" + info.id);
                    // MOVE_TASK_WITH_HOME puts the home screen behind the task, so backing out of
                    // it returns home.
                    am.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
                    if (!flage) {
                        return;
                    }
                    break;
                }
            }
            // The main activity class comes from the runtime app configuration. SINGLE_TOP reuses
            // an instance already on top instead of stacking a new one, and NEW_TASK is needed
            // because context may not be an Activity.
            Intent resultIntent = new Intent(context, RuntimeData.getInstance().getAppConfig().mainActivity);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(resultIntent);
        }
    }

    /**
     * 根据Pid获取进程名
     *
     * @param context
     * @param pid
     * @return
     */
    public static String getProcessNameByPid(Context context, int pid) {
        // Returns the name of the running process with the given pid, or null when the system
        // gives no list or no process matches.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * 获取默认头像
     *
     * @param sex
     * @return
     */
    public static int getDefaultAvatarResource(int sex) {
        // Only sex == 1 selects the default avatar; every other value gets the woman avatar.
        int routine = sex == 1 ? R.mipmap.icon_default_avatar : R.mipmap.icon_default_avatar_woman;
        return routine;
    }


    //==============================================判断小窗权限======================================================\\

    /**
     * 判断悬浮窗权限
     *
     * @param context
     * @return
     */
    public static boolean hasFloatPermission(Context context) {
        // From API 23 the check calls Settings.canDrawOverlays, looked up by reflection; if the
        // lookup or call throws, the result stays false. API 19 to 22 asks the app-ops service
        // instead. Earlier systems have no runtime check, so the method returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean ret = false;
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                ret = (boolean) canDrawOverlays.invoke(null, context);
                Log.e("corvan", "checkFloatPermission:-->" + ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
        else if (Build.VERSION.SDK_INT >= 19) {
            return checkOpsPermission(context);
        } else {
            return true;
        }
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection on the appops service, passing
     * this app's package and Binder.getCallingUid(). Outside an incoming IPC call, that uid is
     * this process's own. Only MODE_ALLOWED counts as granted, and a missing service, any other
     * mode or any exception gives false.
     */
    private static boolean checkOpsPermission(Context context) {
        boolean ret = false;
        try {
            Object manager = context.getSystemService("appops");
            if (manager == null) {
                return false;
            }
            Method method = manager.getClass().getMethod("checkOp", int.class, int.class, String.class);
            if (method != null) {
                int op = 24; //OP_SYSTEM_ALERT_WINDOW 对应的int值
                Object result = method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                ret = (int) result == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
            Log.e("corvan", "permissions judge: -->" + e.toString());
            return false;
        }
        return ret;
    }



    //==============================================判断小窗权限======================================================\\

    /**
     * 将html中的超链接替换为可点击的span
     *
     * @param text
     * @return
     */
    public static CharSequence htmlToClickableText(String text) {
        // Html.fromHtml turns each link into a URLSpan, and the text is copied into a builder so
        // that extra spans can be added.
        Spanned spanned = Html.fromHtml(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        URLSpan[] urls = ssb.getSpans(0, spanned.length(), URLSpan.class);
        // Each link gets a ClickableSpan over the same range with the same flags, and the original
        // URLSpan is left in place.
        for (final URLSpan urlSpan : urls) {
            AppUiUtils.makeSpanClickable(ssb, urlSpan);
        }
        return ssb;
    }

    /**
     * The new span sends taps to the main API's openUrl with the link's URL. Start, end and flags
     * are read from urlSpan, so urlSpan must already be attached to ssb.
     */
    public static void makeSpanClickable(SpannableStringBuilder ssb, final URLSpan urlSpan) {
        int start = ssb.getSpanStart(urlSpan);
        int end = ssb.getSpanEnd(urlSpan);
        int flags = ssb.getSpanFlags(urlSpan);
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View v) {
                AppController.getMainApiImpl().openUrl(urlSpan.getURL());
            }

        }, start, end, flags);
    }



    /**
     * 判断是否为数字
     */
    public static boolean isNumeric(String value) {
        // Accepts an optional leading + or - followed only by digits. Because the digits are
        // optional, an empty string or a lone sign also matches, while decimals such as 1.5 do
        // not. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(value).matches();
    }

}
