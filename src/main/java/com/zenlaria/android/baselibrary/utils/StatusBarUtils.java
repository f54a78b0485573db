/*
 * Static helpers for an activity's status bar: drawing content behind it, a solid colour, dark
 * icons, and top padding so a bar's content clears it. setTranslucent replaces the decor view's
 * system UI flags while setLightMode adds to them, so setLightMode must be called after
 * setTranslucent.
 */
package com.zenlaria.android.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏工具类
 */
public class StatusBarUtils {

    /**
     * 顶部栏顶部加上状态栏高度的 padding，让内容避开状态栏
     */
    public static void adjustTopBar(Context context, View view) {
        // Looks up the platform's own status bar height dimension by name and reads it in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        // Only the top padding is replaced; the other three sides keep their values.
        view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * 状态栏透明，内容延伸到状态栏下面
     */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        // This flag lets the window draw the status bar background, so setStatusBarColor takes
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 设置状态栏颜色
     */
    public static void setColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * 浅色状态栏：状态栏文字、图标变为深色
     */
    public static void setLightMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
