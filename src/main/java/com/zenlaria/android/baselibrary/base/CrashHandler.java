package com.zenlaria.android.baselibrary.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.zenlaria.android.baselibrary.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常捕获：记录崩溃日志后交给原来的处理器（系统默认会弹出崩溃并结束进程）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();

    private static volatile CrashHandler instance;

    private Context context;
    /**
     * 被替换掉的处理器，崩溃日志记录完后交给它
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 设为默认的未捕获异常处理器。重复调用时不会把自己当成"原来的处理器"。
     */
    public synchronized void init(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            this.context = appContext != null ? appContext : context;
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            LogUtils.logError(TAG, buildCrashMessage(thread, ex));
        } catch (Throwable ignored) {
            // 记录日志失败也不能影响后续处理
        }

        Thread.UncaughtExceptionHandler handler = previousHandler;
        if (handler != null && handler != this) {
            handler.uncaughtException(thread, ex);
        } else {
            // 没有可以交接的处理器，直接结束进程
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }

    /**
     * 崩溃信息：线程、版本、设备以及完整的异常堆栈
     */
    @SuppressWarnings("deprecation")
    private String buildCrashMessage(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("程序崩溃，线程：").append(thread == null ? "unknown" : thread.getName()).append('\n');
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sb.append("versionName=").append(info.versionName)
                        .append(", versionCode=").append(info.versionCode).append('\n');
            } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
                // 取不到版本信息时省略
            }
        }
        sb.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", sdk=").append(Build.VERSION.SDK_INT).append('\n');
        if (ex != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            printWriter.flush();
            sb.append(writer.toString());
        }
        return sb.toString();
    }
}
