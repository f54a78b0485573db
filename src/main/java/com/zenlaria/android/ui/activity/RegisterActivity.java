/*
 * Runs sign-up in two stages. First, the phone number and an image code checked on the device by
 * DefaultVerifyCode lead to AppApi.verifyPhone; its success triggers AppApi.sendMobileSms, and
 * that success starts a countdown on the get-code button. Next, the register click checks the
 * password and calls AppApi.regist with the SMS code. On success, RegisterCallback logs in with
 * the same credentials: it finishes if that works, or moves to LoginActivity with the values
 * prefilled. RegisterTextWatcher enables the register and get-code buttons only when their inputs
 * are present.
 */
package com.zenlaria.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.login.LoginHelper;
import com.zenlaria.android.base.BaseServiceNumActivity;
import com.zenlaria.android.baselibrary.utils.KeyboardUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.ioc.CheckNet;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.util.InputWatcher;
import com.zenlaria.android.framelibrary.utils.PasswordUtils;
import com.zenlaria.android.framelibrary.util.VerifyCodeTimer;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;
import com.zenlaria.android.view.DefaultVerifyCode;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseServiceNumActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    @InjectView(R.id.et_register_phone_num)
    private EditText phoneEdit;             // 手机号输入框
    @InjectView(R.id.icon_register_num_del)
    private ImageView phoneDeleteIcon;      // 手机号清除图标

    @InjectView(R.id.et_register_psw)
    private EditText pswEdit;               // 密码输入框
    @InjectView(R.id.icon_register_psw_del)
    private ImageView pswDeleteIcon;        // 密码清除图标

    @InjectView(R.id.et_register_verify_num_code)
    private EditText verifyNumEdit;         // 图片验证码输入框
    @InjectView(R.id.view_register_num_verify_code)
    private DefaultVerifyCode verifyCodeView;              // 验证图片

    @InjectView(R.id.et_register_verify_code)
    private EditText verifyCodeEdit;        // 短信验证码输入框
    @InjectView(R.id.tv_register_get_verify)
    private TextView getVerifyButton;       // 获取短信验证码按钮

    @InjectView(R.id.tv_register_now)
    private TextView registerText;          // 用户注册按钮

    /**
     * Null until the first SMS is sent. The watcher reads it to keep the get-code button disabled
     * while the countdown runs, and onDestroy cancels it.
     */
    private VerifyCodeTimer countDownTimer;       // 短信验证码倒计时

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        // The right-hand title text switches to LoginActivity, for users who already have an
        // account.
        new TitleBar.Builder(this).setBottomLineVisibility(View.GONE)
                .setTitleRes(R.color.white)
                .setRightText(getResources().getString(R.string.text_login))
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectTo(LoginActivity.class);
                    }
                })
                .build();
    }

    @Override
    protected void initData() {
        // 添加输入框监听
        phoneEdit.addTextChangedListener(new RegisterTextWatcher(this, phoneEdit, phoneDeleteIcon));
        pswEdit.addTextChangedListener(new RegisterTextWatcher(this, pswEdit, pswDeleteIcon));
        // The two code fields have no clear icon, so null is passed; their watchers still run the
        // button logic below.
        verifyNumEdit.addTextChangedListener(new RegisterTextWatcher(this, verifyNumEdit, null));
        verifyCodeEdit.addTextChangedListener(new RegisterTextWatcher(this, verifyCodeEdit, null));
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initPresenter() {
    }

    // 单击手机号的删除
    @OnClick(R.id.icon_register_num_del)
    public void clickPhoneNumDelIcon(View view) {
        // Setting empty text fires the watchers, which disable the register button; the focus
        // calls return the cursor to this field.
        phoneEdit.setText(null);
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();
    }

    // 单击密码的删除
    @OnClick(R.id.icon_register_psw_del)
    public void clickPasswardDelIcon(View view) {
        pswEdit.setText(null);
        pswEdit.setFocusable(true);
        pswEdit.setFocusableInTouchMode(true);
        pswEdit.requestFocus();
    }

    // 单击拿到短信验证码
    @CheckNet
    @OnClick(R.id.tv_register_get_verify)
    public void clickVerifyCode(View view) {
        String userMobile = phoneEdit.getText().toString().trim();
        // A number must start with 1 and have at least 11 characters. E.g. '1380013' (7
        // characters) or '23800138000' shows the format tip. The watcher separately enables this
        // button only for exactly 11 characters.
        if (!userMobile.startsWith("1") || userMobile.length() < 11) {
            ToastUtils.showShortResource(activity, R.string.tip_error_phone_num_format);
            return;
        }
        String inputCode = verifyNumEdit.getText().toString().trim();
        // The image code needs at least 4 characters before it is compared.
        if (inputCode.length() < 4) {
            ToastUtils.showShortResource(activity, R.string.tip_error_num_verify_length);
            return;
        }
        // The image code is checked locally against DefaultVerifyCode; only a match reaches the
        // network.
        boolean isSame = verifyCodeView.checkCode(inputCode, false);
        if (!isSame) {
            ToastUtils.showShortResource(activity, R.string.tip_error_num_verify);
            return;
        }
        // verifyPhone is the first of two chained requests; the SMS is sent only from its success
        // callback.
        AppApi.verifyPhone(activity, userMobile, new VerifyPhoneCallback());
    }

    /**
     * 验证手机号是否存在
     */
    private class VerifyPhoneCallback extends ResultCallback<String> {
        @Override
        public void onFail(String code, String message) {
            // Any failure of the phone check is reported with the already-registered tip, after
            // ResultCallback's own failure handling.
            super.onFail(code, message);
            ToastUtils.showShortResource(activity, R.string.tip_mobile_is_register);
        }

        @Override
        public void onDataLoaded(String data) {
            // 执行发送短信操作
            String userMobile = phoneEdit.getText().toString().trim();
            // Phone and image code are read again from the fields when the callback runs, so any
            // edits made during the request are what get sent, along with the UUID held by the
            // verify-code view.
            String inputCode = verifyNumEdit.getText().toString().trim();
            AppApi.sendMobileSms(activity, userMobile, inputCode,
                    verifyCodeView.getVerifyUUID(), new CountDownStartCallback());
        }
    }

    /**
     * 短信验证码发送成功后启动倒计时
     */
    private class CountDownStartCallback extends ResultCallback<String> {
        @Override
        public void onDataLoaded(String data) {
            super.onDataLoaded(data);
            // 启动倒计时
            countDownTimer = new VerifyCodeTimer(getVerifyButton, 60000, 1000);
            countDownTimer.start();
        }
    }

    // 点击注册按钮
    @CheckNet
    @OnClick(R.id.tv_register_now)
    public void clickRegister(View view) {
        // The keyboard is hidden before validation, so it is down even when a tip is shown.
        KeyboardUtils.hideKeyboard(this, phoneEdit);
        // 校验密码长度
        String psw = pswEdit.getText().toString().trim();
        // Length is checked before format, so a short password gets the more specific tip. E.g.
        // 'abc1234' (7 characters) shows the too-short tip and skips the format check.
        if (psw.length() < 8) {
            ToastUtils.showShortResource(activity, R.string.tip_psw_short);
            return;
        } else if (!PasswordUtils.isValidFormat(psw)) {
            ToastUtils.showShortResource(activity, R.string.tip_psw_error_format);
            return;
        }
        // 执行注册操作
        String userMobile = phoneEdit.getText().toString().trim();
        String code = verifyCodeEdit.getText().toString().trim();
        // The phone number and SMS code are not checked here beyond the watcher's non-empty test.
        AppApi.regist(activity, userMobile, psw, code, new RegisterCallback());
    }

    // 注册成功
    private class RegisterCallback extends ResultCallback<String> {
        @Override
        public void onDataLoaded(String data) {
            ToastUtils.showShortText(activity, "注册成功");
            // Credentials are read again from the fields so the user is logged in straight away
            // with what was just registered.
            final String mobile = phoneEdit.getText().toString().trim();
            final String psw = pswEdit.getText().toString().trim();
            LoginHelper.login(activity, mobile, psw, new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess() {
                    // If login succeeds, the screen simply closes.
                    finish();
                }

                @Override
                public void onFailure() {
                    // If login fails, LoginActivity opens with the phone, the password and a flag
                    // asking it to fill them in.
                    Bundle bundle = new Bundle();
                    bundle.putString("userMobileKey", mobile);
                    bundle.putString("passwordKey", psw);
                    bundle.putBoolean("autoFillPswKey", true);
                    redirectTo(LoginActivity.class, bundle);
                }
            });
        }
    }

    // 注册协议
    @OnClick(R.id.tv_register_agreement)
    public void clickAgreementText(View view) {
        // Opens the agreement using the same ShowTextContentActivity extras as the other online
        // pages.
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.text_register_agreement_title));
        bundle.putInt("type", ShowTextContentActivity.TYPE_ONLINE_TXT);
        bundle.putString("pageUrl", AppApi.agreementUrl);
        navigateTo(ShowTextContentActivity.class, bundle);
    }

    // 输入框监听事件
    private class RegisterTextWatcher extends InputWatcher {
        public RegisterTextWatcher(Context context, EditText editText, View deleteIcon) {
            super(context, editText, deleteIcon);
        }

        @Override
        protected void onTextCleared(EditText editText) {
            // Emptying any of the four watched fields, the image-code field included, disables
            // register. The next input in any field reruns the three-field test in onTextInputted.
            super.onTextCleared(editText);
            registerText.setEnabled(false);
        }

        @Override
        protected void onTextInputted(EditText editText, int inputLength) {
            super.onTextInputted(editText, inputLength);
            String phoneNum = phoneEdit.getText().toString().trim();
            String psw = pswEdit.getText().toString().trim();
            String verifyCode = verifyCodeEdit.getText().toString().trim();
            // Register is enabled only when phone, password and SMS code are all non-empty after
            // trimming; the image code does not count here.
            if (StringUtils.isEmptyOrNull(phoneNum) ||
                    StringUtils.isEmptyOrNull(psw) ||
                    StringUtils.isEmptyOrNull(verifyCode)) {
                registerText.setEnabled(false);
            } else {
                registerText.setEnabled(true);
            }
        }

        @Override
        protected void onTextAfterChange(EditText textField, Editable textEditable) {
            super.onTextAfterChange(textField, textEditable);
            // Only the phone and image-code fields affect the get-code button, so edits in other
            // fields skip this block.
            if (textField == phoneEdit || textField == verifyNumEdit) {
                String inputPhoneNum = phoneEdit.getText().toString().trim();
                String inputVerifyNum = verifyNumEdit.getText().toString().trim();
                // A running countdown takes priority, so typing cannot re-enable the button
                // mid-countdown. Otherwise the button needs exactly 11 phone characters and a
                // non-empty image code; e.g. 11 digits and 'ab12' enable it.
                if (countDownTimer != null && countDownTimer.running) {
                    getVerifyButton.setEnabled(false);
                } else if (StringUtils.isEmptyOrNull(inputPhoneNum) ||
                        inputPhoneNum.length() != 11 ||
                        StringUtils.isEmptyOrNull(inputVerifyNum)) {
                    getVerifyButton.setEnabled(false);
                } else {
                    getVerifyButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and dropped before the base teardown, so it does not keep ticking
        // after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

}
