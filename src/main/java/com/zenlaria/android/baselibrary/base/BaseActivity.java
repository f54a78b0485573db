/*
 * Base for the app's activities: onCreate runs a fixed sequence of reading intent extras, setting
 * the subclass's layout, optionally making the status bar translucent, injecting views and calling
 * the four init hooks in order. Subclasses supply the layout id and hooks, while navigateTo and
 * redirectTo wrap startActivity.
 */
package com.zenlaria.android.baselibrary.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenlaria.android.baselibrary.ioc.ViewUtils;
import com.zenlaria.android.baselibrary.utils.StatusBarUtils;

/**
 * Activity 基类：接收参数、设置布局、注入控件，再依次初始化
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity activity;
    protected int screenHeight;         // 屏幕高度（像素）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Display height in pixels, read once here, so later display changes are not reflected.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // 布局可能取决于参数，所以在设置布局之前
            onExtrasReceived(extras);
        }
        setContentView(getLayoutId());
        if (isStatusBarEnabled()) {
            StatusBarUtils.setTranslucent(this);
        }
        // Injection must follow setContentView because views are looked up in the inflated layout,
        // and initViews runs after it so injected fields are already set.
        ViewUtils.inject(this);
        initViews();
        initData();
        initListeners();
        initPresenter();
    }

    protected void onExtrasReceived(Bundle extras) {
    }

    /**
     * Subclasses return true to have setTranslucent applied right after the layout is set.
     */
    protected boolean isStatusBarEnabled() {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void initPresenter();

    protected void navigateTo(Class<?> clazz) {
        navigateTo(clazz, null);
    }

    // 打开页面
    protected void navigateTo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void redirectTo(Class<?> clazz) {
        redirectTo(clazz, null);
    }

    // 打开页面并关闭当前页面
    protected void redirectTo(Class<?> clazz, Bundle bundle) {
        navigateTo(clazz, bundle);
        // finish comes after startActivity, so the new screen is launched before this one closes.
        finish();
    }
}
