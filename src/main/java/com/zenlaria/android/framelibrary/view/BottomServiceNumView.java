/*
 * Shows the service phone number as a tappable label and turns a tap into a confirmed phone call.
 * The number comes from the User singleton. A tap opens a dialog. Its right button asks for the
 * CALL_PHONE permission with request code 17, and the annotated callbacks for that code either
 * start an ACTION_CALL intent or show a toast. The view is the single click listener for itself
 * and for both dialog buttons, and it tells them apart by view id.
 */
package com.zenlaria.android.framelibrary.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenlaria.android.baselibrary.dialog.BaseDialog;
import com.zenlaria.android.baselibrary.utils.DensityUtil;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.ioc.ViewUtils;
import com.zenlaria.android.baselibrary.permission.PermissionFailed;
import com.zenlaria.android.baselibrary.permission.PermissionHelper;
import com.zenlaria.android.baselibrary.permission.PermissionSucceed;
import com.zenlaria.android.framelibrary.R;
import com.zenlaria.android.framelibrary.entity.User;

public class BottomServiceNumView extends TextView implements View.OnClickListener{
    private Context context;
    private BaseDialog dialog;
    /**
     * Read once in init and used for both the label and the tel: URI, while showDialog reads the
     * number again for the dialog text.
     */
    private String phone;

    public BottomServiceNumView(Context context) {
        super(context);
        init(context);
    }

    public BottomServiceNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomServiceNumView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here. Giving the view the id tv_service_number is what lets
     * onClick tell a tap on the label apart from taps on the dialog buttons.
     */
    private void init(Context context) {
        ViewUtils.inject(this);
        this.setId(R.id.tv_service_number);
        this.context = context;
        this.setTextColor(context.getResources().getColor(R.color.color_666666));
        phone = User.getInstance().getPhone(this.context);
        // The text_service_call resource is a format string whose placeholder receives the phone
        // number.
        this.setText(String.format(context.getResources().getString(R.string.text_service_call),phone));
        this.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px
                (context, 10), DensityUtil.dip2px(context, 10));
        this.setOnClickListener(this);
    }

    /**
     * PermissionHelper invokes this when request code 17 is granted, so the code must match the
     * one passed in onClick.
     */
    @PermissionSucceed(requestCode = 17)
    private void callPhoneNumber() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        this.context.startActivity(intent);
    }

    @PermissionFailed(requestCode = 17)
    private void deniedCallPhone() {
        ToastUtils.showShortText(this.context, "拒绝打电话");
    }

    @Override
    public void onClick(View view) {
        // The right button dismisses the dialog and then requests the permission, the left button
        // only dismisses, and the label itself opens the dialog.
        int viewId = view.getId();
        if (viewId == R.id.tv_dialog_right_btn) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            //去打电话
            PermissionHelper.with(this).requestCode(17).requestPermission(
                    Manifest
                            .permission.CALL_PHONE).request();
        } else if (viewId == R.id.tv_dialog_left_btn) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }else if(viewId == R.id.tv_service_number){
            showDialog();
        }
    }

    private void showDialog() {
        String phone = User.getInstance().getPhone(context);
        // A new dialog is built on each tap and replaces the previous reference, with both buttons
        // routed back to onClick.
        dialog = new BaseDialog.Builder(context)
                .setLayoutRes(R.layout.view_mian_dialog)
                .setText(R.id.tv_dialog_content, phone)
                .setOnClickListener(R.id.tv_dialog_right_btn, this)
                .setOnClickListener(R.id.tv_dialog_left_btn, this)
                .setFullWidth()
                .create();
        dialog.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers a view that was never tapped. A dialog still showing is closed so
        // it does not outlive the view.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
