/*
 * Callbacks for a pull-down header: createView supplies the header once, then the list reports
 * pull progress, refreshing and reset to it.
 */
package com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class RefreshView {
    public abstract View createView(Context context, ViewGroup root);
    public abstract void onStart();
    public abstract void onProgress(int offset,int headerHeight,int state);
    public abstract void onRefreshing();
    public abstract void onReset();
}
