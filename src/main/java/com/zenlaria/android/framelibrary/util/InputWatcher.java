/*
 * Watches an EditText, showing an optional clear view while text is being entered and hiding it
 * once the field is emptied. It also turns these edits into three hooks that subclasses can
 * override.
 */
package com.zenlaria.android.framelibrary.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class InputWatcher implements TextWatcher {

    private EditText editText;

    private View clearView;
    private Context context;

    /**
     * @param clearView 清除键
     */
    public InputWatcher(Context context, EditText editText, View clearView) {
        this.context = context;
        this.clearView = clearView;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextAfterChange(editText, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A count of 1 or more means characters were inserted; pasting "abc", for example, gives
        // count 3, and onTextInputted receives that as the added length.
        if (start >= 0 && count >= 1) {
            if (clearView != null) {
                clearView.setVisibility(View.VISIBLE);
            }
            onTextInputted(editText, count);
        }
        // Fires only when a deletion leaves the field empty; both branches cannot run for one
        // change, because an empty result means nothing was inserted.
        if (before >= 1 && s.length() == 0) {
            if (clearView != null) {
                clearView.setVisibility(View.GONE);
            }
            onTextCleared(editText);
        }
    }

    /**
     * 文本修改后的内容，建议在此回调中做子类要拦截的控制
     *
     * @param s        从editText getText获取的文本
     */
    protected void onTextAfterChange(EditText editText, Editable s) {
    }

    /**
     * 文本输入回调
     *
     * @param editText  需要被管住的EditText
     * @param addLength 增加的长度
     */
    protected void onTextInputted(EditText editText, int addLength) {
    }

    /**
     * 文本被删空时回调
     */
    protected void onTextCleared(EditText editText) {
    }
}
