/*
 * Process-wide uncaught-exception handler kept as a singleton: init installs it as the default
 * handler and remembers the one it replaced. Each crash is logged with the thread name and stack
 * trace, then passed on to that earlier handler.
 */
package com.zenlaria.android.baselibrary.base;

import android.content.Context;
import android.util.Log;

import com.zenlaria.android.baselibrary.utils.LogUtils;

/**
 * 全局异常捕获：记录崩溃日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;     // 被替换掉的处理器

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed keeps previousHandler from pointing at this handler,
        // which would make uncaughtException call itself endlessly.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.logError(TAG, "程序崩溃，线程：" + thread.getName() + "\n" + Log.getStackTraceString(ex));
        // With no earlier handler the crash is only logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
