/*
 * Formats second counts as HH:mm:ss, pads numbers to two digits and formats millisecond timestamps
 * with a given pattern. formatDuration builds each part with padZero.
 */
package com.zenlaria.android.baselibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间辅助类
 */
public class TimeUtils {
    /**
     * 格式化时间. 00:00:00
     *
     * @param time 秒数
     * @return 格式化后的时间
     */
    public static String formatDuration(int time) {
        String result = "";
        // Zero and negative inputs both give "00:00:00".
        if (time <= 0) {
            result = "00:00:00";
        } else {
            int totalSeconds = time;
            int totalMinutes = totalSeconds / 60;
            // Under an hour, e.g. 125 seconds gives 2 minutes and 5 seconds, "00:02:05".
            if (totalMinutes < 60) {
                int minutes = totalMinutes;
                int seconds = totalSeconds - totalMinutes * 60;
                result = "00:" + padZero(minutes) + ":" + padZero(seconds);
            } else {
                int hours = totalMinutes / 60;
                // 不能超过 99:59:59
                if (hours > 99) {
                    return "99:59:59";
                }
                // E.g. 3725 seconds: 62 total minutes, 1 hour, 2 minutes and 5 seconds,
                // "01:02:05".
                int minutes = totalMinutes - (hours * 60);
                int seconds = totalSeconds - (hours * 60 * 60)
                        - minutes * 60;
                result = padZero(hours) + ":" + padZero(minutes) + ":"
                        + padZero(seconds);
            }
        }
        return result;
    }

    /**
     * 补0处理
     *
     * @param number 数字
     * @return 补0后的字符串
     */
    public static String padZero(int number) {
        String paddingZero = "";
        // Only 0 to 9 get a leading zero: 7 gives "07", while 123 and -3 are printed unchanged.
        if (number >= 0 && number < 10) {
            paddingZero = "0" + Integer.toString(number);
        } else {
            paddingZero = "" + number;
        }
        return paddingZero;
    }

    /**
     * 时间转换
     *
     * @param timesamp 时间戳（long）
     * @param format   要转换的格式, 例：yyyy-MM-dd HH:mm:ss, yyyy-MM-dd...
     * @return 时间（格式由传入的格式决定）
     */
    public static String formatDate(long timesamp, String format) {
        String strDate = "";
        // The timestamp is in milliseconds, as Date expects; zero or negative gives an empty
        // string.
        if (timesamp > 0) {
            Date date = new Date(timesamp);
            // Locale.CHINA fixes the localized month and weekday names; a new formatter is built
            // on each call.
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.CHINA);
            strDate = f.format(date);
        }
        return strDate;
    }
}
