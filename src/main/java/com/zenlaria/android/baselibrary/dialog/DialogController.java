/*
 * Holds a dialog's window and the view holder for its content, and defines AlertParams, the
 * settings a Builder collects. AlertParams.apply turns those settings into a view holder and sets
 * it on the controller and as the dialog's content view. It then writes the stored texts and
 * listeners into the view holder. Last, it sets the window's gravity, animation, width and height.
 */
package com.zenlaria.android.baselibrary.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenlaria.android.baselibrary.R;

/**
 * 对话框控制类，主要是持有对话框和布局控制类
 */

class DialogController {

    private BaseDialog dialog;
    private DialogViewHolder viewHolder;
    private Window window;

    public DialogController(BaseDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }


    /**
     * Delegates to the view holder, which stays null until apply has called setViewHolder.
     */
    public <T extends View> T findView(int id) {
        return viewHolder.findView(id);
    }

    public BaseDialog getDialog() {
        return dialog;
    }

    /**
     * 处理点击事件
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        viewHolder.setOnClickListener(viewId, listener);

    }

    public void setViewHolder(DialogViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public Window getWindow() {
        return window;
    }

    static class AlertParams {

        /**
         * Both default to true, so the dialog closes on back press and on an outside touch unless
         * the builder changes them.
         */
        public boolean canceledOnTouchOutside = true;
        public boolean cancelable = true;
        public final Context context;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        //监听器
        public DialogInterface.OnKeyListener onKeyListener;

        //做成链式调用的上下文参数，就可以在apply（）方法中设置

        public View customView = null;//view

        //注意链式调用：当我们使用其它方法，修改自定义布局
        public int layoutRes = R.layout.view_base_dialog;

        /**
         * Keyed by view id; SparseArray keeps keys in ascending order, so texts and listeners are
         * applied in id order, not in the order they were set.
         */
        public SparseArray<CharSequence> textArray = new SparseArray<>();
        public SparseArray<View.OnClickListener> clickListeners=new SparseArray<>();

        public int themeResId;
        public int animationRes = 0;
        public int gravity = Gravity.CENTER;
        /**
         * WRAP_CONTENT unless setSize or setFullWidth overwrite these before apply copies them
         * onto the window.
         */
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public AlertParams(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /**
         * 用参数列表，创建一个dialog
         */
        public void apply(DialogController controller) {
            DialogViewHolder viewHolder = null;
            //1.创建DialogViewHolder（就是为了操作布局中的子控件，传递dialog）
            if (layoutRes != 0) {   //本地布局文件中，不为0，有文件

                // layoutRes defaults to a built-in layout, so this branch runs unless layoutRes
                // was set to 0.
                viewHolder = new DialogViewHolder(context, layoutRes);
            }
            // Checked after the layout branch, so a non-null customView replaces the inflated
            // layout as the content.
            if (customView != null) {
                //获得customView
                viewHolder = new DialogViewHolder();
                viewHolder.setView(customView);

            }
            // Reached only when layoutRes is 0 and customView is null.
            if (viewHolder == null) {
                throw new IllegalArgumentException
                        ("布局文件不能为空，请调用AlertDialog.Builder的setContentView()方法设置");
            }

            // Must come before the loops and before any findView on the dialog, since both reach
            // the view holder through the controller.
            controller.setViewHolder(viewHolder);//初始化控制器viewHolder控制全局dialog的contentView
            //2.1获取dialog的conentView
            controller.getDialog().setContentView(viewHolder.getView());
            //2.2给布局文件中的各种控件增加监听，设置内容
            //循环给 textArray（TextView和clickListeners）设置
            int N = textArray.size();
            for (int index = 0; index < N; index++) {
                // A text whose id is not found in the content view is skipped by the view holder.
                viewHolder.setText(textArray.keyAt(index), textArray.valueAt(index));
            }
            N = clickListeners.size();
            for (int index = 0; index < N; index++) {
                viewHolder.setOnClickListener(clickListeners.keyAt(index),clickListeners.valueAt(index));
            }
            //3.设置属性
            Window window = controller.getWindow();
            window.setGravity(gravity);
            // 0 means no animation was chosen, so the theme's window animation stays.
            if (animationRes!=0){
                window.setWindowAnimations(animationRes);
            }
            //通过修改Window的LayoutParams,设置dialog的宽高
            WindowManager.LayoutParams p = window.getAttributes();
            // Writing width and height into the window attributes and setting them back is what
            // sizes the dialog; for example, setFullWidth leaves -1 here, so the window takes the
            // full width available.
            p.width = width;
            p.height = height;
            window.setAttributes(p);
        }
    }
}
