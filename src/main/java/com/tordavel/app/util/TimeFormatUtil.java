/*
 * Turns a duration in seconds into a clock-style string, padding each part to two digits with
 * padTwoDigits.
 */
package com.tordavel.app.util;

/**
 * 时间格式化工具
 */
public class TimeFormatUtil {

    /**
     * 格式化时长
     *
     * @param time
     * @return
     */
    public static String formatDuration(long time) {
        StringBuilder sb = new StringBuilder();
        // Examples: 45 gives 00:45, 125 gives 02:05, 3725 gives 01:02:05, and 90061 gives
        // 01天01:01:01, with the day count ahead of the 天 marker.
        if (time < 60) {
            sb.append(padTwoDigits(0)).append(":").append(padTwoDigits(time));
        } else if (time < 60 * 60) {
            long min = time / 60;
            long sec = time % 60;
            sb.append(padTwoDigits(min)).append(":").append(padTwoDigits(sec));
        } else if (time < 60 * 60 * 24) {
            long min = time / 60;
            long hour = min / 60;
            min %= 60;
            long sec = time % 60;
            sb.append(padTwoDigits(hour)).append(":").append(padTwoDigits(min)).append(":").append(padTwoDigits(sec));
        } else if (time >= 60 * 60 * 24) {
            long min = time / 60;
            long hour = min / 60;
            min %= 60;
            long sec = time % 60;
            long day = hour / 24;
            hour %= 24;
            sb.append(padTwoDigits(day)).append("天").append(padTwoDigits(hour)).append(":").append(padTwoDigits(min)).append(":").append(padTwoDigits(sec));
        } else {
            sb.append("--");
        }
        return sb.toString();
    }

    public static String padTwoDigits(long num) {
        // Pads by string length, so 7 becomes 07 while 123 stays as it is.
        if (String.valueOf(num).length() < 2) {
            return ("0" + num);
        } else {
            return String.valueOf(num);
        }
    }

}
