package com.zenlaria.android.baselibrary.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 沉浸式状态栏工具类（API 19 及以上生效）
 */
@SuppressWarnings("deprecation")
public class StatusBarUtils {

    /**
     * API 19、20 上用来给状态栏着色的占位 View 的 tag
     */
    private static final String FAKE_STATUS_BAR_TAG = "StatusBarUtils_fake_status_bar";

    /**
     * 已经加过状态栏高度的 View，避免重复调用时高度叠加
     */
    private static final Set<View> adjustedViews =
            Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * 顶部栏顶部增加状态栏高度的 padding，让内容避开状态栏（API 19 及以上）。
     * 顶部栏是固定高度时，高度同时加上状态栏高度。
     *
     * @param context 上下文
     * @param view    顶部栏
     */
    public static void adjustTopBar(Context context, View view) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (adjustedViews.contains(view)) {
            return;
        }
        adjustedViews.add(view);

        int statusBarHeight = getStatusBarHeight(context);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
    }

    /**
     * 状态栏透明，内容延伸到状态栏下面
     */
    public static void setTranslucent(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity 界面
     * @param colorRes 颜色资源 id（传入的不是资源 id 时按颜色值处理）
     */
    public static void setColor(Activity activity, int colorRes) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        int color;
        try {
            color = ContextCompat.getColor(activity, colorRes);
        } catch (Resources.NotFoundException e) {
            color = colorRes;
        }

        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else {
            // API 19、20 没有 setStatusBarColor：状态栏透明，在 DecorView 顶部放一个同高的着色 View
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View fakeStatusBar = decorView.findViewWithTag(FAKE_STATUS_BAR_TAG);
            if (fakeStatusBar == null) {
                fakeStatusBar = new View(activity);
                fakeStatusBar.setTag(FAKE_STATUS_BAR_TAG);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                params.gravity = Gravity.TOP;
                decorView.addView(fakeStatusBar, params);
            }
            fakeStatusBar.setBackgroundColor(color);
            fakeStatusBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 浅色状态栏：状态栏文字、图标变为深色（API 23 及以上）
     */
    public static void setLightMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        setLightStatusBar(activity.getWindow());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void setLightStatusBar(Window window) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 状态栏高度（系统资源 status_bar_height，取不到时按 24dp）
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return DensityUtil.dip2px(context, 24);
    }
}
