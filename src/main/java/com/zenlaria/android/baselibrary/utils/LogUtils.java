package com.zenlaria.android.baselibrary.utils;

import android.util.Log;

/**
 * Log辅助类
 */
public class LogUtils {
    private static String formatMessage(String msg) {
        // Every message gets the "<demo_lib>" prefix and two spaces, so the library's lines can be
        // filtered in logcat.
        return "<demo_lib>" + "  " + msg;
    }

    /**
     * 打印Error错误日志
     *
     * @param tag 日志标签
     * @param msg 日志内容
     */
    public static void logError(String tag, String msg) {
        Log.e(tag, formatMessage(msg));
    }

    /**
     * 日志打印boolean类型
     *
     * @param tag 日志标签
     * @param b   要打印的值
     */
    public static void logBoolean(String tag, boolean b) {
        // Boolean values are logged at error level, the same as logError.
        Log.e(tag, formatMessage(String.valueOf(b)));
    }
}
