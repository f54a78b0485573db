/*
 * Base for the app's fragments: onCreateView inflates the subclass's layout, injects views into
 * the fragment's fields, then calls initViews and initData before returning the view. navigateTo
 * starts another activity with the host activity as the intent context.
 */
package com.zenlaria.android.baselibrary.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlaria.android.baselibrary.ioc.ViewUtils;

/**
 * Fragment 基类：加载布局、注入控件，再初始化
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is captured here, so navigateTo works only after onCreateView has run.
        activity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ViewUtils.inject(view, this);
        initViews(view);
        initData();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void initData();

    /**
     * Same as navigateTo(clazz).
     */
    protected void startActivity(Class<?> clazz) {
        navigateTo(clazz, null);
    }

    protected void navigateTo(Class<?> clazz) {
        navigateTo(clazz, null);
    }

    // 打开页面
    protected void navigateTo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
