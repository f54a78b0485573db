/*
 * Shows a numeric verification code fetched from AppApi.getValidateCode. One fetch runs when the
 * view is built, and each tap fetches again. A successful response supplies both the code to
 * display and a uuid kept for getVerifyUUID; a failed one shows the re-get text instead.
 */
package com.zenlaria.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.view.checkView.VerifyCodeView;
import com.zenlaria.android.entity.NumberVerifyCodeEntity;
import com.zenlaria.android.framelibrary.callback.ResultCallback;

/**
 * 数字验证码
 */
public class DefaultVerifyCode extends VerifyCodeView implements View.OnClickListener {


    private String uuid;

    public DefaultVerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        //自动获取一次验证码
            getVerifyNumCode();
    }

    /**
     * 获取数学验证码
     */
    private void getVerifyNumCode() {
        AppApi.getValidateCode(context, new ResultCallback<NumberVerifyCodeEntity>() {
            @Override
            public void onDataLoaded(NumberVerifyCodeEntity data) {
                super.onDataLoaded(data);
                if (data != null) {
                    String code = data.getValidateCode();
                    // Replaced on each success and left unchanged on failure, so it matches the
                    // last code that arrived; it is null before the first success.
                    uuid = data.getUuid();
                    setVerifyCode(code);
                }
            }
            @Override
            public void onFail(String code, String message) {
                super.onFail(code, message);
                setReGetText(context.getResources().getString(R.string.base_text_verify_code_re_get));
            }
        });
    }
    public String getVerifyUUID() {
        return uuid;
    }

    @Override
    public void onClick(View v) {
        getVerifyNumCode();
    }
}
