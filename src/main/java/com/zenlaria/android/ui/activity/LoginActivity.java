/*
 * Collects a mobile number and password and hands them to LoginHelper.login, closing the screen on
 * success. Extras can supply the number, a password and a flag to fill that password in.
 * initPresenter falls back to the number stored by PrefsHelper and picks which field gets the
 * keyboard. Two UserInputWatcher instances keep the login button enabled only while both trimmed
 * fields hold text. The delete icons empty a field and put focus back in it.
 */
package com.zenlaria.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.login.LoginHelper;
import com.zenlaria.android.base.BaseServiceNumActivity;
import com.zenlaria.android.baselibrary.utils.KeyboardUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.ioc.CheckNet;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.framelibrary.util.InputWatcher;
import com.zenlaria.android.framelibrary.util.PrefsHelper;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;

/**
 * @name 用户登录
 */
public class LoginActivity extends BaseServiceNumActivity {
    private static final String logTag = LoginActivity.class.getSimpleName();
    @InjectView(R.id.et_username)
    private EditText usernameEdit;
    @InjectView(R.id.et_login_psw)
    private EditText passwordEdit;
    @InjectView(R.id.icon_username_delete)
    private ImageView usernameClearIcon;
    @InjectView(R.id.icon_psw_delete)
    private ImageView passwordClearIcon;
    @InjectView(R.id.tv_login)
    private TextView loginButton;

    private String mobileNumber;
    private String password;
    /**
     * Set only from extras; when false, a password passed in is kept but not shown in the field.
     */
    private boolean autoFillPassword = false;

    @Override
    protected void onExtrasReceived(Bundle extras) {
        super.onExtrasReceived(extras);
        mobileNumber = extras.getString("userMobileKey");
        password = extras.getString("passwordKey");
        autoFillPassword = extras.getBoolean("autoFillPswKey");
    }

    @OnClick(R.id.tv_forget_login_psw)
    public void clickForgetPsw(View view) {
        Bundle bundle = new Bundle();
        // Passes the last known number on to the password recovery screen; clickLogin updates it
        // from the field.
        bundle.putString("userMobileNumKey", mobileNumber);
        redirectTo(BackPasswordActivity.class, bundle);
    }

    @CheckNet
    @OnClick(R.id.tv_login)
    public void clickLogin(View view) {
        KeyboardUtils.hideKeyboard(this, usernameEdit);

        // Both values are trimmed and stored in the fields, so a later forgot-password tap passes
        // the number as typed here.
        mobileNumber = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        LoginHelper.login(activity, mobileNumber, password, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @OnClick(R.id.icon_psw_delete)
    public void clickPswDelIcon(View view) {
        // Clearing, then forcing focusability and focus, puts the cursor back in the emptied
        // field.
        passwordEdit.setText(null);
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
    }

    @OnClick(R.id.icon_username_delete)
    public void clickUserNameDelIcon(View view) {
        usernameEdit.setText(null);
        usernameEdit.setFocusable(true);
        usernameEdit.setFocusableInTouchMode(true);
        usernameEdit.requestFocus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        new TitleBar.Builder(this)
                .setBottomLineVisibility(View.GONE)
                .setRightText(getResources().getString(R.string.text_register))
                .setTitleRes(R.color.white)
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectTo(RegisterActivity.class);
                    }
                }).build();
    }

    @Override
    protected void initData() {
        usernameEdit.addTextChangedListener(new UserInputWatcher(this, usernameEdit, usernameClearIcon));
        passwordEdit.addTextChangedListener(new UserInputWatcher(this, passwordEdit, passwordClearIcon));
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initPresenter() {
        //默认用户填写的手机号码
        if (StringUtils.isEmptyOrNull(mobileNumber)) {
            mobileNumber = PrefsHelper.getMobile(activity);
        }
        usernameEdit.setText(mobileNumber);
        usernameEdit.setSelection(mobileNumber.length());

        //设置密码：本地只存密码的散列，只能填入界面传来的密码
        if (StringUtils.isEmptyOrNull(password)) {
            password = "";
        }
        // The field is filled only when the flag is set; the empty-string fallback above keeps
        // setSelection from reading the length of null.
        if (autoFillPassword) {
            passwordEdit.setText(password);
            passwordEdit.setSelection(password.length());
        }

        //显示输入焦点
        if (StringUtils.isEmptyOrNull(mobileNumber)) {
            KeyboardUtils.showKeyboard(activity, usernameEdit);
        } else {
            KeyboardUtils.showKeyboard(activity, passwordEdit);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @name 用户输入监听器
     */
    private class UserInputWatcher extends InputWatcher {
        public UserInputWatcher(Context context, EditText editText, View view) {
            super(context, editText, view);
        }

        @Override
        protected void onTextCleared(EditText editText) {
            super.onTextCleared(editText);
            // Emptying either field disables login at once, without checking the other.
            loginButton.setEnabled(false);
        }

        @Override
        protected void onTextInputted(EditText editText, int inputLength) {
            super.onTextInputted(editText, inputLength);
            // Both fields are read, not just the one being typed in. For example, a password of
            // spaces trims to empty and keeps the button disabled.
            String userNameVal = usernameEdit.getText().toString().trim();
            String userPswVal = passwordEdit.getText().toString().trim();

            if (StringUtils.isEmptyOrNull(userNameVal)
                    || StringUtils.isEmptyOrNull(userPswVal)) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }
    }
}
