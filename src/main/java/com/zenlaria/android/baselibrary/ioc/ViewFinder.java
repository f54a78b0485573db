/*
 * Looks up views either in an activity or under a root view, depending on which constructor built
 * it; the activity wins when set.
 */
package com.zenlaria.android.baselibrary.ioc;

import android.app.Activity;
import android.view.View;

/**
 * 在Activity或View中查找控件
 */
public class ViewFinder {
    private Activity activity;
    private View view;

    public ViewFinder(Activity activity) {
        this.activity = activity;
    }

    public ViewFinder(View view) {
        this.view = view;
    }

    public View findViewById(int viewId) {
        return activity != null ? activity.findViewById(viewId) : view.findViewById(viewId);
    }
}
