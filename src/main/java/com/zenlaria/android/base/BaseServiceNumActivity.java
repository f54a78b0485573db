package com.zenlaria.android.base;

import android.support.annotation.NonNull;

import com.zenlaria.R;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.permission.PermissionHelper;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.framelibrary.view.BottomServiceNumView;

/**
 * 电话控制的activity
 */
public abstract class BaseServiceNumActivity extends FrameBaseActivity {

    private static final String TAG = BaseServiceNumActivity.class.getSimpleName();
    //service num
    @InjectView(R.id.tv_service_number)
    protected BottomServiceNumView serviceNumView;

    /**
     * 权限请求结果回调（函数）
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.logError(TAG, "=============权限请求返回结果，请求码：==============》" + requestCode);
        // ViewUtils injects only the concrete class's own fields, so the view is looked up here.
        serviceNumView = (BottomServiceNumView) findViewById(R.id.tv_service_number);
        // Only the request code and the permission names are forwarded; grantResults is not passed
        // on. The view is looked up again on every result.
        PermissionHelper.requestPermissionsResult(serviceNumView, requestCode,permissions);
    }

}
