/*
 * Singleton whose exitApp closes the given activity and those below it in the same task through
 * finishAffinity; the context passed must be an Activity.
 */
package com.zenlaria.android.baselibrary.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 应用界面管理：退出应用时关闭所有打开的界面
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * 退出应用：关闭当前界面和同一任务栈里它下面的所有界面
     */
    public void exitApp(Context context) {
        ((Activity) context).finishAffinity();
    }
}
