/*
 * Runs a two-step password recovery screen. In step 0 the user enters a phone number and an image
 * captcha to request an SMS code, then submits that code. In step 1 the user enters and confirms a
 * new password, after which the app moves to login. The step field is shared by the back button,
 * the text watchers and the server callbacks, and it decides which layout is shown and which
 * button the watchers enable. The SMS countdown timer is created only after the SMS request
 * succeeds, and it is cancelled in onDestroy.
 */
package com.zenlaria.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.base.BaseServiceNumActivity;
import com.zenlaria.android.baselibrary.utils.KeyboardUtils;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.ioc.CheckNet;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.util.InputWatcher;
import com.zenlaria.android.framelibrary.utils.PasswordUtils;
import com.zenlaria.android.framelibrary.util.PrefsHelper;
import com.zenlaria.android.framelibrary.util.VerifyCodeTimer;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;
import com.zenlaria.android.view.DefaultVerifyCode;

/**
 * 找回密码界面
 */
public class BackPasswordActivity extends BaseServiceNumActivity {

    private static final String TAG = BackPasswordActivity.class.getSimpleName();

    @InjectView(R.id.et_back_psw_phone_num)
    private EditText phoneNumEdit;

    @InjectView(R.id.icon_back_phone_num_del)
    private ImageView phoneNumDelIcon;

    @InjectView(R.id.et_back_psw_verify_num_code)
    private EditText verifyNumCodeEdit;

    @InjectView(R.id.view_back_psw_num_verify_code)
    private DefaultVerifyCode verifyCodeView;

    @InjectView(R.id.et_back_psw_verify_code)
    private EditText verifyCodeEdit;

    @InjectView(R.id.tv_back_psw_verify)
    private TextView verifyButton;

    @InjectView(R.id.tv_back_psw_next)
    private TextView nextStepButton;

    @InjectView(R.id.ll_step1)
    private LinearLayout step1Layout;

    @InjectView(R.id.ll_step2)
    private LinearLayout step2Layout;

    @InjectView(R.id.tv_back_psw_step_title)
    private TextView stepTitle;

    @InjectView(R.id.et_back_psw_psw1)
    private EditText psw1Edit;

    @InjectView(R.id.et_back_psw_psw2)
    private EditText psw2Edit;

    @InjectView(R.id.icon_back_psw_psw1_del)
    private ImageView psw1DelIcon;

    @InjectView(R.id.icon_back_psw_psw2_del)
    private ImageView psw2DelIcon;

    @InjectView(R.id.tv_back_psw_done)
    private TextView doneButton;

    /**
     * Filled from the extras or from saved prefs, then overwritten from the phone field in
     * clickNextStep; the reset request and the login redirect both use it.
     */
    private String mobileNum;
    /**
     * Null until an SMS is sent; its running flag keeps verifyButton disabled in
     * onTextAfterChange.
     */
    private VerifyCodeTimer countDownTimer;
    /**
     * 0 while step1Layout is shown, 1 after the SMS code is accepted; only VerifySmsCodeCallback
     * and the back listener change it.
     */
    private int step = 0;

    @Override
    protected void onExtrasReceived(Bundle extras) {
        // The key may be absent; initData then falls back to the number saved in prefs.
        mobileNum = extras.getString("userMobileNumKey");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_back_psw;
    }

    @Override
    protected void initViews() {
        // 初始化TitleBar
        new TitleBar.Builder(this)
                .setBottomLineVisibility(View.GONE)
                .setTitleRes(R.color.white)
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In step 1, back returns to the phone and code form instead of leaving
                        // the screen; in step 0 it finishes the activity.
                        if (step == 1) {
                            step = 0;
                            step1Layout.setVisibility(View.VISIBLE);
                            step2Layout.setVisibility(View.GONE);
                            stepTitle.setText(R.string.text_back_psw_title1);
                        } else {
                            finish();
                        }
                    }
                })
                .build();
    }

    @Override
    protected void initData() {
        // The captcha field and the SMS code field get a null view because they have no delete
        // icon.
        phoneNumEdit.addTextChangedListener(new BackPswTextWatcher(this, phoneNumEdit, phoneNumDelIcon));
        verifyNumCodeEdit.addTextChangedListener(new BackPswTextWatcher(this, verifyNumCodeEdit, null));
        verifyCodeEdit.addTextChangedListener(new BackPswTextWatcher(this, verifyCodeEdit, null));
        psw1Edit.addTextChangedListener(new BackPswTextWatcher(this, psw1Edit, psw1DelIcon));
        psw2Edit.addTextChangedListener(new BackPswTextWatcher(this, psw2Edit, psw2DelIcon));

        // 自动填充保存的手机号
        if (StringUtils.isEmptyOrNull(mobileNum)) {
            mobileNum = PrefsHelper.getMobile(activity);
        }
        phoneNumEdit.setText(mobileNum);
        phoneNumEdit.setSelection(mobileNum.length()); // 将光标设置到文本的末尾

        // 弹起输入法
        if (!StringUtils.isEmptyOrNull(mobileNum)) {
            KeyboardUtils.showKeyboard(activity, verifyNumCodeEdit);
        } else {
            KeyboardUtils.showKeyboard(activity, phoneNumEdit);
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initPresenter() {
    }

    /*--------------------------------控件事件---------------------------------*/

    /**
     * 获取验证码
     *
     * @param view
     */
    @CheckNet
    @OnClick(R.id.tv_back_psw_verify)
    public void clickGetVerifyCode(View view) {

        // 1、校验手机号码
        String phone = phoneNumEdit.getText().toString().trim();
        // The number must start with "1" and have at least 11 characters, so "1380000" is rejected
        // for length and "23800000000" for its first digit.
        if (!phone.startsWith("1") || phone.length() < 11) {
            ToastUtils.showShortResource(activity, R.string.tip_error_phone_num_format);
            return;
        }

        // 2、校验图形验证码
        String verifyCode = verifyNumCodeEdit.getText().toString().trim();
        // The captcha is checked for length first (at least 4 characters), then against the code
        // shown by verifyCodeView; the request also sends that view's UUID.
        if (verifyCode.length() < 4) {
            ToastUtils.showShortResource(activity, R.string.tip_error_num_verify_length);
            return;
        }
        if (!verifyCodeView.checkCode(verifyCode, false)) {
            ToastUtils.showShortResource(activity, R.string.tip_error_num_verify);
            return;
        }

        // 3、发送短信验证码
        AppApi.sendMobileSms(activity, phone, verifyCode, verifyCodeView.getVerifyUUID(),
                new StartCountdownCallback());
    }


    /**
     * 校验验证码
     *
     * @param view
     */
    @CheckNet
    @OnClick(R.id.tv_back_psw_next)
    public void clickNextStep(View view) {

        // Only the SMS code is checked here; the phone number is taken as typed.
        LogUtils.logError(TAG, "========点击下一步=========>");
        // 1、校验验证码是否为空
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        // mobileNum is refreshed from the field, so the password reset uses the number that was
        // actually verified.
        mobileNum = phoneNumEdit.getText().toString().trim();
        // An empty code gets its own tip; any other length than 6 gets the format tip, so "12345"
        // is rejected.
        if (StringUtils.isEmptyOrNull(verifyCode)) {
            ToastUtils.showShortResource(activity, R.string.tip_error_verify_code_null);
            return;
        } else if (verifyCode.length() != 6) {
            ToastUtils.showShortResource(activity, R.string.tip_error_verify_code);
            return;
        }

        // On success VerifySmsCodeCallback switches the screen to step 1.
        AppApi.findPwdOne(activity, mobileNum, verifyCode, new VerifySmsCodeCallback());
    }

    /**
     * 校验并重置密码，密码至少8位
     *
     * @param view
     */
    @CheckNet
    @OnClick(R.id.tv_back_psw_done)
    public void clickDoneBtn(View view) {

        // 1、校验密码长度、格式及2次输入的密码是否相同
        String psw1 = psw1Edit.getText().toString().trim();
        String psw2 = psw2Edit.getText().toString().trim();

        // Length is checked before format and equality, so "abc1234" (7 characters) gets the
        // short-password tip even when both entries match.
        if (psw1.length() < 8 || psw2.length() < 8) {
            ToastUtils.showShortResource(activity, R.string.tip_psw_short);
            return;
        }
        if (!PasswordUtils.isValidFormat(psw1) || !PasswordUtils.isValidFormat(psw2)) {
            ToastUtils.showShortResource(activity, R.string.tip_psw_error_format);
            return;
        }
        // The equality check comes last, after both entries have passed the length and format
        // checks.
        if (!psw1.equals(psw2)) {
            ToastUtils.showShortResource(activity, R.string.tip_error_not_same_psw);
            return;
        }

        // 2、重置密码请求
        AppApi.findPwdTwo(activity, mobileNum, psw1, psw2, new ResetPasswordCallback());

    }

    @OnClick(R.id.icon_back_phone_num_del)
    public void clickPhoneNumDelIcon(View view) {
        // Clearing the field and making it focusable again puts the cursor back in it; the other
        // delete icons below work the same way for the password fields.
        phoneNumEdit.setText(null);
        phoneNumEdit.setFocusable(true);
        phoneNumEdit.setFocusableInTouchMode(true);
        phoneNumEdit.requestFocus();
    }

    @OnClick(R.id.icon_back_psw_psw1_del)
    public void clickPsw1DelIcon(View view) {
        psw1Edit.setText(null);
        psw1Edit.setFocusable(true);
        psw1Edit.setFocusableInTouchMode(true);
        psw1Edit.requestFocus();
    }

    @OnClick(R.id.icon_back_psw_psw2_del)
    public void clickPsw2DelIcon(View view) {
        psw2Edit.setText(null);
        psw2Edit.setFocusable(true);
        psw2Edit.setFocusableInTouchMode(true);
        psw2Edit.requestFocus();
    }

    /*---------------------------------------------回调函数-------------------------------------------*/

    /**
     * 开始倒计时回调
     */
    private class StartCountdownCallback extends ResultCallback<String> {
        @Override
        public void onDataLoaded(String data) {
            super.onDataLoaded(data);

            // 开启倒计时
            countDownTimer = new VerifyCodeTimer(verifyButton,
                    60000L, 1000L);
            // The timer is given verifyButton with 60000 ms and 1000 ms; each successful SMS
            // request replaces the earlier timer reference.
            countDownTimer.start();
        }
    }

    /**
     * 校验验证码回调
     */
    private class VerifySmsCodeCallback extends ResultCallback<String> {
        @Override
        public void onDataLoaded(String data) {
            super.onDataLoaded(data);

            // Setting step to 1 changes which button the watchers enable and makes the back button
            // return to step 0.
            step = 1;
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            stepTitle.setText(R.string.text_back_psw_title2);
        }
    }

    /**
     * 重置密码回调
     */
    private class ResetPasswordCallback extends ResultCallback<String> {
        @Override
        public void onDataLoaded(String data) {
            super.onDataLoaded(data);

            ToastUtils.showShortResource(activity, R.string.tip_psw_edit_success);
            // 跳转到登录界面
            Bundle bundle = new Bundle();
            // The number is the one read from the field in clickNextStep; autoFillPswKey false is
            // passed to the login screen with it.
            bundle.putString("userMobileKey", mobileNum);
            bundle.putBoolean("autoFillPswKey", false);
            redirectTo(LoginActivity.class, bundle);
        }
    }

    /*-------------------------------- 其他 ---------------------------------*/

    /**
     * 输入监听
     */
    private class BackPswTextWatcher extends InputWatcher {

        public BackPswTextWatcher(Context context, EditText editText, View view) {
            super(context, editText, view);
        }

        @Override
        protected void onTextCleared(EditText editText) {
            super.onTextCleared(editText);

            // Clearing any watched field disables the action button of the current step, e.g.
            // emptying the phone field in step 0 disables next.
            if (step == 0) {
                nextStepButton.setEnabled(false);
            } else {
                doneButton.setEnabled(false);
            }
        }

        @Override
        protected void onTextInputted(EditText editText, int inputLength) {
            super.onTextInputted(editText, inputLength);

            // In step 0, next is enabled when the phone and SMS code fields are both non-empty;
            // the captcha field plays no part here.
            if (step == 0) {
                String phoneNum = phoneNumEdit.getText().toString().trim();
                String verifyCode = verifyCodeEdit.getText().toString().trim();
                if (StringUtils.isEmptyOrNull(phoneNum) || StringUtils.isEmptyOrNull(verifyCode)) {
                    nextStepButton.setEnabled(false);
                } else {
                    nextStepButton.setEnabled(true);
                }
            } else {
                // In step 1, done is enabled only when both password fields hold text; their
                // length and format are checked on click.
                String psw1 = psw1Edit.getText().toString().trim();
                String psw2 = psw2Edit.getText().toString().trim();
                if (StringUtils.isEmptyOrNull(psw1) || StringUtils.isEmptyOrNull(psw2)) {
                    doneButton.setEnabled(false);
                } else {
                    doneButton.setEnabled(true);
                }
            }
        }

        @Override
        protected void onTextAfterChange(EditText editText, Editable editable) {
            super.onTextAfterChange(editText, editable);

            String phoneNum = phoneNumEdit.getText().toString().trim();

            // While the countdown runs, every text change keeps verifyButton disabled; afterwards
            // only changes to the phone or captcha field update it.
            if (countDownTimer != null && countDownTimer.running) {
                // 倒计时进行中，不能点击发送验证码
                verifyButton.setEnabled(false);
            } else if (editText == phoneNumEdit || editText == verifyNumCodeEdit) {
                String verifyNumCode = verifyNumCodeEdit.getText().toString().trim();
                // Here the phone must be exactly 11 characters, and the captcha must be non-empty,
                // for verifyButton to be enabled.
                if (StringUtils.isEmptyOrNull(phoneNum) || phoneNum.length() != 11
                        || StringUtils.isEmptyOrNull(verifyNumCode)) {
                    verifyButton.setEnabled(false);
                } else {
                    verifyButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops the countdown once the activity is gone, and the
        // reference is dropped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
