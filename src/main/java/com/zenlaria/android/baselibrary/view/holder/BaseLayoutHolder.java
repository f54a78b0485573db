/*
 * Base for holders that inflate a layout resource and insert it into a host's parent ViewGroup.
 * The constructor stores the host params and runs init. init asks the subclass for its layout id,
 * finds a parent if none was given, inflates and inserts the root view, then calls the subclass's
 * initView. The lookup and setter helpers all search inside that inflated root.
 */
package com.zenlaria.android.baselibrary.view.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;

/**
 * Holder的基类，该基类是对某个控件布局的抽象，被装载到宿主上
 * 该类用于装载某个控件布局
 * 大部分情况是直接使用他的子类：子Holder
 *
 * @param <P> 宿主参数
 */

public abstract class BaseLayoutHolder<P extends BaseLayoutHolder.ViewHost.HostParams>
        implements LayoutProvider {
    private static final String logTag = BaseLayoutHolder.class.getSimpleName();

    private P host;                  //宿主
    private View rootView;           //整个布局的视图

    //设置宿主
    public BaseLayoutHolder(P host) {
        this.host = host;
        // init calls the subclass's getLayoutId and initView from inside this constructor, before
        // the subclass's field initializers and constructor body have run.
        init();
    }

    private void init() {
        //getLayoutId将要与子类的方法绑定
        if (getLayoutId() == 0) {
            LogUtils.logError(logTag, "没有获取到布局文件ID");
            return;
        }

        if (host.parent == null) {        //如果没有设置父布局，获取宿主的父布局
            // Requires host.context to be an Activity here; the first child of its decor view is
            // written back into host.parent.
            Activity activity = (Activity) host.context;
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();  //获取根View
            host.parent = (ViewGroup) decorView.getChildAt(0);
        }

        if (host.parent == null) {
            LogUtils.logError(logTag, "父布局为null或者没有获取到父布局");
            return;
        }

        //将将要实现的控件用LayoutInflater升级为View，并加到父布局
        rootView = LayoutInflater.from(host.context).inflate(getLayoutId(), host.parent, false);
        host.parent.addView(rootView, 0);

        initView();
    }

    public <T extends View> T findViewById(int viewId) {   //注意泛型的转换
        // Unchecked cast: a wrong target type fails with ClassCastException where the result is
        // assigned.
        return (T) rootView.findViewById(viewId);
    }

    //获取宿主
    public P getHost() {
        return host;
    }

    //供子类使用的一些便捷方法
    public void setBackgroundRes(int resId, int imgResId) {
        // A zero image id is skipped; the view itself is not null-checked.
        if (imgResId != 0) {
            findViewById(resId).setBackgroundResource(imgResId);
        }
    }

    public void setOnClickListener(int resId, View.OnClickListener listener) {
        View view = findViewById(resId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setTextIfNotEmpty(int resId, String text) {
        TextView textView = findViewById(resId);
        // Null or empty text leaves the view untouched, visibility included.
        if (textView != null && !StringUtils.isEmptyOrNull(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public <T extends ViewGroup> T findViewGroupById(int viewId) {   //注意泛型的转换
        return (T) rootView.findViewById(viewId);
    }

    public void setImageRes(int resId, int imgResId) {
        ImageView view = findViewById(resId);
        if (view != null) {
            view.setImageResource(imgResId);
        }
    }

    public static abstract class ViewHost {
        public ViewHost(Context context, ViewGroup parent) {
        }

        public static class HostParams {
            public Context context;                             //宿主的Context，未设置父布局时需为Activity
            public ViewGroup parent;                            //父布局

            public HostParams(Context context, ViewGroup parent) {
                this.context = context;
                this.parent = parent;
            }
        }
    }

    public void setVisibility(int resId, int visibility) {
        View view = findViewById(resId);
        view.setVisibility(visibility);
    }
}
