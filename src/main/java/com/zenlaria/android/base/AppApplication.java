/*
 * Runs once when the app process starts: installs the crash handler, makes OkHttpEngine the engine
 * behind every HttpRequest, and logs how many milliseconds that setup took.
 */
package com.zenlaria.android.base;

import android.app.Application;

import com.zenlaria.android.baselibrary.http.HttpRequest;
import com.zenlaria.android.baselibrary.http.OkHttpEngine;
import com.zenlaria.android.baselibrary.base.CrashHandler;
import com.zenlaria.android.baselibrary.utils.LogUtils;

/**
 * app application
 */
public class AppApplication extends Application {
    private static final String TAG = AppApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        long startTime = System.currentTimeMillis();


        //全局异常崩溃捕获
        CrashHandler.getInstance().init(getApplicationContext());
        //======================策略模式===================================

        HttpRequest.setEngine(new OkHttpEngine());

        // startTime is taken after super.onCreate(), so only the crash handler and engine setup
        // are counted.
        LogUtils.logError(TAG, "AppApplication的onCreate()耗时：" +
                (System.currentTimeMillis() - startTime));
    }
}
