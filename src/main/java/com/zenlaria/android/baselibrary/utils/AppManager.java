package com.zenlaria.android.baselibrary.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.util.List;

/**
 * 应用界面管理：退出应用时关闭所有打开的界面
 * <p>
 * 不需要事先登记 Activity：API 21 及以上结束本应用的所有任务栈（AppTask），
 * 再对当前 Activity 调用 finishAffinity()，把同一任务栈里它下面的界面一起关闭。
 */
public class AppManager {
    private static final String TAG = AppManager.class.getSimpleName();

    private static volatile AppManager instance;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 退出应用：关闭本应用所有打开的界面
     *
     * @param context 当前界面（或任意 Context）
     */
    public void exitApp(Context context) {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAllTasks(context);
        }
        Activity activity = findActivity(context);
        if (activity != null && !activity.isFinishing()) {
            try {
                activity.finishAffinity();
            } catch (IllegalStateException e) {
                // 以 startActivityForResult 打开的界面不能 finishAffinity
                LogUtils.logError(TAG, "finishAffinity失败：" + e.getMessage());
                activity.finish();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void finishAllTasks(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
        if (tasks == null) {
            return;
        }
        for (ActivityManager.AppTask task : tasks) {
            try {
                task.finishAndRemoveTask();
            } catch (RuntimeException e) {
                // 任务可能已经不存在
                LogUtils.logError(TAG, "结束任务栈失败：" + e.getMessage());
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
