/*
 * Wraps a dialog's content view, either inflated from a layout id or set directly, and finds child
 * views by id to set text and click listeners on them.
 */
package com.zenlaria.android.baselibrary.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 控制布局，工具类
 */
class DialogViewHolder {
    //对话框的内容视图
    private View view = null;
    //view 缓存
    private SparseArray<WeakReference<View>> viewCache = null;

    public DialogViewHolder() {
        viewCache = new SparseArray<>();
    }
    public DialogViewHolder(Context context, int layoutId) {
        this();
        view = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View getView() {
        return view;
    }

    /**
     * 查找view
     */
    public <T extends View> T findView(int viewId) {
        // An id of 0 is never looked up and yields null; any other id falls back to findViewById
        // on the content view when the cache holds no live entry.
        WeakReference<View> cacheReference = viewCache.get(viewId);
        //如果缓存中没找到
        View cacheView = cacheReference!=null?cacheReference.get():null;
        if (cacheView==null){
            if (viewId!=0){
                cacheView =view.findViewById(viewId);
            }
        }
        return (T)cacheView;
    }

    /***
     * 设置点击事件
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 设置文本
     */
    public void setText(int viewId, CharSequence text) {
        // text must not be null, since it is converted and trimmed before display; a view that is
        // not found is skipped.
        TextView view = findView(viewId);
        if (view != null) {
            view.setText(text.toString().trim());
        }
    }

    public void setView(View view){
        this.view = view;
    }


}
