/*
 * Builds dialogs from a layout through a chained Builder. Each setter writes into one AlertParams,
 * and create() makes a BaseDialog and has AlertParams.apply fill its DialogController with the
 * content view, texts, listeners and window settings. It then copies the cancel options and
 * listeners onto the dialog. Later view lookups and click wiring on the dialog go through the
 * controller to its view holder.
 */
package com.zenlaria.android.baselibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zenlaria.android.baselibrary.R;

public class BaseDialog extends Dialog {

    private DialogController controller;
    /**
     * Private, so dialogs are only made by Builder.create(); the controller is given the window
     * here, before any content is set.
     */
    private BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        controller = new DialogController(this, getWindow());
    }

    /**
     * Works only after create() has run apply, which is when the controller receives its view
     * holder.
     */
    public <T extends View> T findView(int viewId) {
        return controller.findView(viewId);
    }
    /**
     * 处理按钮点击事件（提供接口）
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        controller.setOnClickListener(viewId, listener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    ///////////////////////////////////////////////////////// 实现链式调用，全部放在builer中//////////////////////////

    /**
     * 构造者，提供链式调用（里面包含Dialog创建的方法）
     */
    public static class Builder{
        //配置对象
        private final DialogController.AlertParams params;
        public Builder(Context context){
            // Uses the library's default dialog theme.
            this(context,R.style.dialog_default_Theme);

        }
        public Builder(Context context,int themeResId){
           params = new DialogController.AlertParams(context,themeResId);
        }

        public Builder setLayoutRes(int layoutRes){
            params.layoutRes=layoutRes;
            return this;
        }
        /***
         * 设置宽、高
         */
        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        /**
         * 设置点击事件
         */
        public Builder setOnClickListener(int viewId,View.OnClickListener listener){
            // Listeners are keyed by view id, so a second listener for the same id replaces the
            // first; they are attached in apply.
            params.clickListeners.put(viewId,listener);
            return this;
        }

        /**
         * 设置文本内容
         */
        public Builder setText(int viewId,CharSequence text){
            // Stored by view id and written, trimmed, in apply; a later call for the same id
            // replaces the earlier text.
            params.textArray.put(viewId,text);
            return this;
        }
        public Builder setFromBottom(boolean animated) {
            // Gravity becomes bottom either way; the slide animation is set only when animated is
            // true.
            if (animated) {
                params.animationRes = R.style.dialog_from_bottom_anim;
            }
            params.gravity = Gravity.BOTTOM;
            return this;
        }

        /**
         * 直接在setSize中设置-1，代表充满
         */
        public Builder setFullWidth() {
            // Same as passing -1 as width to setSize; height is left unchanged.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }
        /***
         * 创建Dialog
         */
        public BaseDialog create() {
            // 1、使用Dialog、配置dialog
            final BaseDialog dialog = new BaseDialog(params.context, params.themeResId);
            // 2、配置参数
            params.apply(dialog.controller);
            // 3、生成dialog
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            dialog.setCancelable(params.cancelable);

            dialog.setOnCancelListener(params.onCancelListener);

            dialog.setOnDismissListener(params.onDismissListener);

            // The key listener is set only when one was given, while the cancel and dismiss
            // listeners are passed even when null.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }


            return dialog;
        }

    }

}
