/*
 * Hides or shows the soft keyboard for an EditText.
 */
package com.zenlaria.android.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 弹出、收起键盘辅助类
 */
public class KeyboardUtils {
    /**
     * 隐藏键盘
     *
     */
    public static void hideKeyboard(Context context, EditText edit) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only while an input method is active, using the field's window token with no
        // flags.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edit.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     *
     */
    public static void showKeyboard(Context context, EditText edit) {
        // Making the field focusable in touch mode lets requestFocus succeed; the window's soft
        // input mode then asks for the keyboard. The context must be an Activity, since it is cast
        // to reach the window.
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        ((Activity) context)
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
