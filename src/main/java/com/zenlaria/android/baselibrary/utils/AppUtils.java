package com.zenlaria.android.baselibrary.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 第三方应用相关工具类
 */
public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * 是否安装了微信
     */
    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled(context, WECHAT_PACKAGE);
    }

    /**
     * 打开指定应用的指定界面；界面打不开时改为打开该应用的启动界面
     *
     * @param activity    当前界面
     * @param packageName 应用包名
     * @param className   要打开的 Activity 完整类名
     */
    public static void launchApp(Activity activity, String packageName, String className) {
        if (activity == null || packageName == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, className));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.logError(TAG, "无法打开 " + packageName + "/" + className + "：" + e.getMessage());
        }

        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            LogUtils.logError(TAG, "找不到 " + packageName + " 的启动界面");
            return;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(launchIntent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.logError(TAG, "无法打开 " + packageName + "：" + e.getMessage());
        }
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
