/*
 * Static helpers about other apps: one checks whether a fixed package is installed, the other
 * starts a named activity of another package.
 */
package com.zenlaria.android.baselibrary.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 第三方应用相关工具类
 */
public class AppUtils {

    /**
     * 是否安装了微信
     */
    public static boolean isWeChatInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which
            // becomes false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开指定应用的指定界面
     */
    public static void launchApp(Activity activity, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK opens the target in its own task; if the component does not exist startActivity
        // throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
