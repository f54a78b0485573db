/*
 * A follow toggle: a small text button inside a padded container, where the selected state means
 * followed. When a logged-in user taps, it follows at once, or asks for confirmation in a dialog
 * before unfollowing if already followed. A tap while logged out opens LoginActivity. With a
 * nonzero pid the change goes through AppApi.getAuctionFocus and the shown state flips only on
 * success; with pid 0 it is applied locally. Every state change goes through setConcernState,
 * which also re-enables taps.
 */
package com.zenlaria.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.dialog.BaseDialog;
import com.zenlaria.android.baselibrary.utils.DensityUtil;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.ui.activity.LoginActivity;

/**
 * 关注标签
 */
public class ConcernView extends RelativeLayout implements View.OnClickListener {
    private final static String TAG = ConcernView.class.getSimpleName();
    private Context context;
    private TextView concernButton;
    /**
     * Rebuilt on each unfollow attempt and set to null after one of its buttons dismisses it.
     */
    private BaseDialog confirmDialog;
    /**
     * Blocks repeat taps while a request or the confirm dialog is pending; it is reset by
     * setConcernState or by cancelling the dialog (its cancel button, back or a touch outside).
     */
    private boolean canClick = true;
    private ConcernCallback callback;
    /**
     * 0 means there is no item id, and follow changes then stay local with no request.
     */
    private int pid;

    public ConcernView(Context context) {
        this(context, null);
    }

    public ConcernView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConcernView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();

    }

    private void initView() {
        setClickable(true);
        //初始化内容容器
        concernButton = new TextView(context);
        setClickable(false);
        concernButton.setText(R.string.text_unconcern);
        concernButton.setBackgroundResource(R.drawable.selector_concern_btn);
        concernButton.setTextColor(ContextCompat.getColor(context, R.color.color_concern_text));
        // Sizes are given in dp and converted to pixels, so the text is 11 dp and the button 45 by
        // 18 dp at any density.
        concernButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context, 11));//设置字体大小
        concernButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 45), DensityUtil.dip2px(context, 18));
        concernButton.setLayoutParams(params);
        this.setPadding(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5),
                0, DensityUtil.dip2px(context, 5));
        addView(concernButton);
        // Taps are handled on the container, not the text view, so the padding area also responds.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (canClick) {
            if (User.getInstance().isLogin(context)) {
                // Set before the action, so a local change (pid 0) can re-enable clicks at once.
                canClick = false;
                if (!concernButton.isSelected()) {
                    doConcern(true);
                } else {
                    showConfirmDialog();
                }
            } else {
                // canClick stays true here, so the user can tap again after coming back from
                // login.
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        } else {
            LogUtils.logError(TAG, "重复点击");
        }
    }

    /**
     * 执行关注/取消关注请求
     */
    private void doConcern(boolean isConcern) {
        if (callback != null) {
            // Called before any request, with the wanted state, so listeners get it even when the
            // request later fails.
            callback.onConcernChanged(isConcern);
        }
        if (pid != 0) {
            requestConcern();
        } else {
            LogUtils.logError(TAG, "======pid为空======>");
            setConcernState(isConcern);
        }
    }

    /**
     * 显示取消关注确认框
     */
    private void showConfirmDialog() {
        String dialogContent = getResources().getString(R.string.text_dialog_concern_desc);
        String dialogRightText = getResources().getString(R.string.text_dialog_btn_confirm);

        confirmDialog = new BaseDialog.Builder(context)
                .setLayoutRes(R.layout.view_mian_dialog)
                .setText(R.id.tv_dialog_content, dialogContent)
                .setText(R.id.tv_dialog_right_btn, dialogRightText)
                .setOnClickListener(R.id.tv_dialog_right_btn, new DialogClickListener())
                .setOnClickListener(R.id.tv_dialog_left_btn, new DialogClickListener())
                .setFullWidth().create();
        // dismiss does not call an OnCancelListener, so this covers only cancelling the dialog,
        // and the left button resets canClick on its own.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                canClick = true;
            }
        });
        confirmDialog.show();
    }

    private class DialogClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_dialog_right_btn) {
                LogUtils.logError(TAG, "确认取消关注");
                // canClick stays false until the request or the local change ends in
                // setConcernState.
                doConcern(false);  //取消关注
            } else if (id == R.id.tv_dialog_left_btn) {
                LogUtils.logError(TAG, "点击取消");
                canClick = true;
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }
    }


    private void requestConcern() {
        // The same request, carrying only the pid, is sent for both follow and unfollow; success
        // flips whatever state is currently shown.
        AppApi.getAuctionFocus(context, pid, new ResultCallback<String>() {
            @Override
            public void onDataLoaded(String data) {
                super.onDataLoaded(data);
                // Example: the button shows not followed, a success selects it, and the callback
                // then reports true with this pid.
                setConcernState(!concernButton.isSelected());
                if (callback != null) {
                    callback.onConcernChangedWithPid(concernButton.isSelected(), pid);
                }
            }

            @Override
            public void onFail(String code, String message) {
                super.onFail(code, message);
                // Passing the current state back keeps the button as it was and only re-enables
                // taps.
                setConcernState(concernButton.isSelected());
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                setConcernState(concernButton.isSelected());
            }
        });//关注
    }

    private void setConcerned() {
        concernButton.setSelected(true);
        concernButton.setText(context.getResources().getString(R.string.text_concerned));
    }

    private void setUnconcerned() {
        concernButton.setSelected(false);
        concernButton.setText(context.getResources().getString(R.string.text_unconcern));
    }

    /**
     * 设置关注状态
     */
    public void setConcernState(boolean isConcern) {
        // Also called from outside to show a loaded state, which clears any pending lock.
        canClick = true;
        if (isConcern) {
            setConcerned();
        } else {
            setUnconcerned();
        }
    }

    public void setCallback(ConcernCallback callback) {
        this.callback = callback;
    }


    public void setPid(int pid) {
        this.pid = pid;
    }


    public interface ConcernCallback {
        void onConcernChanged(boolean isConcern);
        void onConcernChangedWithPid(boolean isConcern, int pid);
    }
}
