/*
 * Shows short or long toasts from text or a string resource, unless the enabled flag is false.
 * Each public method passes the application context down. Every toast reuses one shared Toast
 * object and one view, both created on first use, and only the text and duration are updated
 * before showing. Errors while showing are logged, not thrown.
 */
package com.zenlaria.android.baselibrary.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Toast辅助类
 */
public class ToastUtils {
    // Log
    private static final String TAG = ToastUtils.class.getSimpleName();

    /**
     * 设置Toast是否可用,为false时不显示Toast
     */
    public static boolean enabled = true;

    private ToastUtils() {
        // Stops instantiation, even through reflection, since the class holds only static members.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Resolves the resource to text first, then follows the same path as showShortText.
     */
    public static void showShortResource(Context context, int resId) {
        if (enabled) {
            showResourceToast(context.getApplicationContext(), resId,
                    Toast.LENGTH_SHORT);
        }
    }

    private static void showResourceToast(Context context, int resId,
                                          int duration) {
        String msg = context.getResources().getString(resId);
        showToastWithDuration(context, msg, duration);
    }

    public static void showShortText(Context context, CharSequence msg) {
        if (enabled) {
            showToastWithDuration(context.getApplicationContext(), msg,
                    Toast.LENGTH_SHORT);
        }

    }

    private static void showToastWithDuration(Context context, CharSequence msg,
                                              int duration) {
        try {
            // Any exception here, e.g. from a null msg, is logged and no toast appears.
            prepareToast(context, msg.toString());
            toast.setDuration(duration);
            toast.show();
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        }
    }

    /**
     * Shared across all calls; a later message changes this same object's text instead of building
     * a new toast.
     */
    private static Toast toast;
    private static View toastView;

    private static void prepareToast(Context context, String msg) {
        if (toast == null) {
            // Created with the first context passed, which from the public methods is the
            // application context.
            toast = new Toast(context);
        }

        if (toastView == null) {
            // The view comes from a standard text toast, which gives setText a message view to
            // write into.
            toastView = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                    .getView();
        }
        toast.setView(toastView);
        toast.setText(msg);
    }

    public static void showLongText(Context context, CharSequence msg) {
        if (enabled) {
            showToastWithDuration(context.getApplicationContext(), msg,
                    Toast.LENGTH_LONG);
        }
    }
}
