/*
 * Formats times for display, both with raw patterns and as chat-style relative labels. A label
 * shows only the time for today, a yesterday prefix, a weekday name within the current week, or a
 * date otherwise. formatFriendlyDate and formatFriendlyTime share the same decision tree and
 * differ only in the date patterns they fall back to; both use formatHourMinute and
 * formatDateByPattern. Localized words come from string resources through the given Context, and
 * each call builds its own SimpleDateFormat.
 */
package com.tordavel.app.util;

import android.content.Context;

import com.app.util.MLog;
import com.tordavel.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 本地模块日期工具类
 */
public class DateFormatUtil {

    /**
     * 时间戳(秒)转日期
     *
     * @param timestamp time
     */
    public static String formatTimestamp(long timestamp, String pattern) {
        // timestamp is in seconds and is turned into milliseconds; DateFormat.format takes the
        // resulting Long as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(timestamp * 1000);
    }

    /**
     * 根据标签id获取颜色值
     *
     * @param id
     * @return
     */
    public static int getTagColorResource(int id) {
        // Works like the tag shape lookup: ids 0 to 3 map to their own color, and ids of 4 or more
        // fall back to the first.
        int resouce = R.color.tag_one_color;
        int[] drawables = new int[]{
                R.color.tag_one_color,
                R.color.tag_two_color,
                R.color.tag_three_color,
                R.color.tag_four_color
        };

        if (id < drawables.length) {
            resouce = drawables[id];
        }

        return resouce;
    }

    /**
     * 日期格式化
     *
     * @return
     */
    public static String formatFriendlyDate(long timeMillis, Context context) {
        // The names run from Monday to Sunday. DAY_OF_WEEK 2 (Monday) maps to index 0 and 7
        // (Saturday) to index 5, while Sunday is 1 and is handled before indexing.
        String[] weekNames = new String[]{context.getString(R.string.monday), context.getString(R.string.tuesday), context.getString(R.string.wednesday),
                context.getString(R.string.thursday), context.getString(R.string.friday), context.getString(R.string.saturday), context.getString(R.string.sunday)};
        Calendar c = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timeMillis);
        String timeStr;

        boolean sameYear = c.get(Calendar.YEAR) == target.get(Calendar.YEAR);
        if (sameYear) {
            boolean sameMonth = c.get(Calendar.MONTH) == target.get(Calendar.MONTH);

            if (sameMonth) {
                int cD = c.get(Calendar.DATE);
                int tD = target.get(Calendar.DATE);
                // The day difference is taken only within the same month. The 1st compared with
                // the last day of the previous month is therefore not treated as yesterday and
                // gets the date pattern. Future times, which give a negative difference, get the
                // date pattern as well.
                switch (cD - tD) {
                    case 0:
                        timeStr = formatHourMinute(timeMillis);
                        break;
                    case 1:
                        timeStr = context.getString(R.string.yesterday) + formatHourMinute(timeMillis);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:

                        // WEEK_OF_MONTH follows the locale's first day of the week, so that
                        // setting decides whether a day two to six days back counts as the same
                        // week.
                        int currentWeekOfMonth = c.get(Calendar.WEEK_OF_MONTH);
                        int targetWeekOfMonth = target.get(Calendar.WEEK_OF_MONTH);
                        boolean isTheSameWeek = targetWeekOfMonth == currentWeekOfMonth;
                        if (isTheSameWeek) {
                            int dayOfWeek = target.get(Calendar.DAY_OF_WEEK);
                            MLog.i("corvan", "dayOfWeek:" + dayOfWeek);
                            // A Sunday in the same week is shown as an unpadded month-day date
                            // rather than a weekday name.
                            if (dayOfWeek == 1) {
                                //星期日
                                timeStr = formatDateByPattern(timeMillis, "M-d");
                            } else {
                                timeStr = weekNames[dayOfWeek - 2] + formatHourMinute(timeMillis);
                            }

                            //同一个星期，显示星期几
                        } else {
                            timeStr = formatDateByPattern(timeMillis, "M-d");
                            //不是同一个星期，显示日期
                        }
                        break;
                    default:
                        timeStr = formatDateByPattern(timeMillis, "M-d");
                        break;
                }
            } else {
                timeStr = formatDateByPattern(timeMillis, "M-d");
            }
        } else {
            // A different year adds the year, again without zero padding on month or day.
            timeStr = formatDateWithPattern(timeMillis, "yyyy-M-d");
        }

        return timeStr;
    }

    /**
     * 日期格式化
     *
     * @return
     */
    public static String formatFriendlyTime(long timeMillis, Context context) {
        String[] weekNames = new String[]{context.getString(R.string.monday), context.getString(R.string.tuesday), context.getString(R.string.wednesday),
                context.getString(R.string.thursday), context.getString(R.string.friday), context.getString(R.string.saturday), context.getString(R.string.sunday)};
        Calendar c = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timeMillis);
        String timeStr;
        String format = "";

        // The am or pm word is wrapped in single quotes so SimpleDateFormat prints it as literal
        // text. Hour 12 gets no word, and the time itself stays on the 24-hour HH clock.
        int i = target.get(Calendar.HOUR_OF_DAY);
        if ((i >= 0) && (i < 12)) {
            format = "'" + context.getString(R.string.time_am) + "'";
        } else if ((i > 12) && (i < 24)) {
            format = "'" + context.getString(R.string.time_pm) + "'";// 下午
        } else if (i == 12) {
            // 中午
            format = "";
        }

        // The word sits between the zero-padded month-day and HH:mm; at noon the empty part leaves
        // two spaces between them.
        String timeFormate = "MM-dd " + format + " HH:mm";
        String timeInFormate = "yyyy-MM-dd " + format + " HH:mm";

        boolean sameYear = c.get(Calendar.YEAR) == target.get(Calendar.YEAR);
        if (sameYear) {
            boolean sameMonth = c.get(Calendar.MONTH) == target.get(Calendar.MONTH);

            if (sameMonth) {
                int cD = c.get(Calendar.DATE);
                int tD = target.get(Calendar.DATE);
                // Makes the same decisions as formatFriendlyDate, but the date fallbacks use the
                // patterns above, so they also carry the am/pm word and the time.
                switch (cD - tD) {
                    case 0:
                        timeStr = formatHourMinute(timeMillis);
                        break;
                    case 1:
                        timeStr = context.getString(R.string.yesterday) + formatHourMinute(timeMillis);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:

                        int currentWeekOfMonth = c.get(Calendar.WEEK_OF_MONTH);
                        int targetWeekOfMonth = target.get(Calendar.WEEK_OF_MONTH);
                        boolean isTheSameWeek = targetWeekOfMonth == currentWeekOfMonth;
                        if (isTheSameWeek) {
                            int dayOfWeek = target.get(Calendar.DAY_OF_WEEK);
                            if (dayOfWeek == 1) {
                                //星期日
                                timeStr = formatDateByPattern(timeMillis, timeFormate);
                            } else {
                                timeStr = weekNames[dayOfWeek - 2] + formatHourMinute(timeMillis);
                            }

                            //同一个星期，显示星期几
                        } else {
                            timeStr = formatDateByPattern(timeMillis, timeFormate);
                            //不是同一个星期，显示日期
                        }
                        break;
                    default:
                        timeStr = formatDateByPattern(timeMillis, timeFormate);
                        break;
                }
            } else {
                timeStr = formatDateByPattern(timeMillis, timeFormate);
            }
        } else {
            timeStr = formatDateWithPattern(timeMillis, timeInFormate);
        }

        return timeStr;
    }

    /**
     * 时间 时:分
     *
     * @param timeMillis time millis
     */
    public static String formatHourMinute(long timeMillis) {
        String format = "HH:mm";
        return formatDateByPattern(timeMillis, format);
    }

    /**
     * 时间根据特定格式化
     *
     * @param timeMillis time millis
     */
    public static String formatDateByPattern(long timeMillis, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(timeMillis));
    }

    public static String formatDateWithPattern(long timeMillis, String pattern) {
        // Produces the same result as formatDateByPattern, with a new formatter in the default
        // locale and time zone on each call.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(timeMillis));
    }

    /**
     * 当前年份
     *
     * @return
     */
    public static String getCurrentYear() {
        Calendar currentTime = Calendar.getInstance();
        return "" + currentTime.get(Calendar.YEAR);
    }

    /**
     * 当前月份
     *
     * @return
     */
    public static String getCurrentMonth() {
        Calendar currentTime = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added; the result is not zero-padded, so March
        // gives 3.
        return "" + (currentTime.get(Calendar.MONTH) + 1);
    }
}
