/*
 * Callbacks for a pull-up footer: createView supplies the footer once, then the list reports the
 * pull offset, loading and reset to it.
 */
package com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class LoadView {
    public abstract View  createView(Context context, ViewGroup root);

    public abstract void onStart();
    public abstract void onProgress(int offset,int footerHeight,int state);
    public abstract void onLoading();
    public abstract void onReset();
}
