/*
 * Lets a logged-in user change their password. Three text fields feed PswTextWatcher, which
 * enables the confirm button only while all three hold non-blank text. A confirm click runs local
 * checks in a fixed order and only then calls AppApi.updatePwd. On success, ChangePswCallback
 * clears the local login state, posts LoginStatusEvent and ModifyPswEvent on EventBus, and moves
 * the user to LoginActivity.
 */
package com.zenlaria.android.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.utils.KeyboardUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.ioc.CheckNet;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.entity.event.LoginStatusEvent;
import com.zenlaria.android.entity.event.ModifyPswEvent;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.framelibrary.util.InputWatcher;
import com.zenlaria.android.framelibrary.utils.PasswordUtils;
import com.zenlaria.android.framelibrary.util.PrefsHelper;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改密码
 */
public class ModifyPswActivity extends FrameBaseActivity {

    private static final String TAG = ModifyPswActivity.class.getSimpleName();

    @InjectView(R.id.et_modify_old_psw)
    private EditText oldPswEdit;                // 输入原密码
    @InjectView(R.id.icon_modify_old_psw_delete)
    private ImageView oldPswDeleteIcon;         // 输入框清除图标

    @InjectView(R.id.et_modify_new_psw1)
    private EditText newPsw1Edit;               // 输入新密码
    @InjectView(R.id.icon_modify_new_psw1_delete)
    private ImageView newPsw1DeleteIcon;        // 输入框清除图标

    @InjectView(R.id.et_modify_new_psw2)
    private EditText newPsw2Edit;               // 再次输入
    @InjectView(R.id.icon_modify_new_psw2_delete)
    private ImageView newPsw2DeleteIcon;        // 输入框清除图标

    @InjectView(R.id.tv_modify_confirm)
    private TextView confirmText;               // 确定按钮

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_psw;
    }

    @Override
    protected void initViews() {
        new TitleBar.Builder(this).setTitleText(getResources().getString(R.string.text_modify_psw_title))
                .build();
    }

    @Override
    protected void initData() {
        // 添加输入框监听事件
        oldPswEdit.addTextChangedListener(new PswTextWatcher(this, oldPswEdit, oldPswDeleteIcon));
        // Like the line above, this watcher is tied to its own field and clear icon; the watchers
        // differ only in which pair they serve.
        newPsw1Edit.addTextChangedListener(new PswTextWatcher(this, newPsw1Edit, newPsw1DeleteIcon));
        newPsw2Edit.addTextChangedListener(new PswTextWatcher(this, newPsw2Edit, newPsw2DeleteIcon));
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initPresenter() {
    }

    // 单击修改密码
    @CheckNet
    @OnClick(R.id.tv_modify_confirm)
    public void clickConfirmBtn(View view) {
        // The trimmed old password is first compared with the locally saved one through
        // PrefsHelper, so a wrong old password stops here and no request is sent.
        String oldPsw = oldPswEdit.getText().toString().trim();
        if (!PrefsHelper.isSavedPsw(activity, oldPsw)) {
            ToastUtils.showShortResource(activity, R.string.tip_old_psw_error);
        } else {
            String newPsw1 = newPsw1Edit.getText().toString().trim();
            String newPsw2 = newPsw2Edit.getText().toString().trim();
            // Checks run in this order: format of both new values, then whether they match, then
            // whether they differ from the old one. The first failing check shows its tip and ends
            // the click.
            if (!PasswordUtils.isValidFormat(newPsw1) || !PasswordUtils.isValidFormat(newPsw2)) {
                ToastUtils.showShortResource(activity, R.string.tip_psw_error_format);
            } else if (!(newPsw1.equals(newPsw2))) {
                ToastUtils.showShortResource(activity, R.string.tip_error_not_same_psw);
            } else if (oldPsw.equals(newPsw1) && oldPsw.equals(newPsw2)) {
                ToastUtils.showShortResource(activity, R.string.tip_psw_is_same);
            } else {
                // The keyboard is hidden just before the request; both new values are sent even
                // though they are equal by this point.
                KeyboardUtils.hideKeyboard(this, oldPswEdit);
                AppApi.updatePwd(activity, oldPsw, newPsw1, newPsw2, new ChangePswCallback());
            }
        }
    }

    // 单击原密码的删除
    @OnClick(R.id.icon_modify_old_psw_delete)
    public void clickOldPswDelIcon(View view) {
        // Setting empty text fires this field's TextWatcher; the focus calls then put the cursor
        // back here for retyping.
        oldPswEdit.setText(null);
        oldPswEdit.setFocusable(true);
        oldPswEdit.setFocusableInTouchMode(true);
        oldPswEdit.requestFocus();
    }

    // 单击新密码的删除
    @OnClick(R.id.icon_modify_new_psw1_delete)
    public void clickNewPsw1DelIcon(View view) {
        // Same clear-and-refocus steps as the old-password icon, for the first new-password field.
        newPsw1Edit.setText(null);
        newPsw1Edit.setFocusable(true);
        newPsw1Edit.setFocusableInTouchMode(true);
        newPsw1Edit.requestFocus();
    }

    // 单击再次输入的删除
    @OnClick(R.id.icon_modify_new_psw2_delete)
    public void clickNewPsw2DelIcon(View view) {
        // Same clear-and-refocus steps, for the repeat field.
        newPsw2Edit.setText(null);
        newPsw2Edit.setFocusable(true);
        newPsw2Edit.setFocusableInTouchMode(true);
        newPsw2Edit.requestFocus();
    }

    /**
     * Only onDataLoaded is overridden, so failures fall through to ResultCallback's own handling.
     */
    private class ChangePswCallback extends ResultCallback<Object> {
        @Override
        public void onDataLoaded(Object data) {
            super.onDataLoaded(data);
            // The user is logged out locally (login flag false, uid 0) before the events are
            // posted, so subscribers to LoginStatusEvent see the logged-out state.
            User.getInstance().setLogin(activity, false);
            User.getInstance().setUid(activity, 0);
            // 发送通知,更新登录状态
            EventBus.getDefault().post(new LoginStatusEvent());
            ToastUtils.showShortResource(activity, R.string.tip_modify_psw_success);
            // 发送修改密码的通知
            EventBus.getDefault().post(new ModifyPswEvent());
            // Opens LoginActivity so the user signs in again with the new password.
            redirectTo(LoginActivity.class);
        }
    }

    // 输入框监听
    private class PswTextWatcher extends InputWatcher {
        public PswTextWatcher(Context context, EditText textField, View deleteBtn) {
            super(context, textField, deleteBtn);
        }

        @Override
        protected void onTextCleared(EditText textField) {
            // The base watcher's own clear handling runs first. Emptying any one of the three
            // fields is enough to disable the confirm button.
            super.onTextCleared(textField);
            confirmText.setEnabled(false);
        }

        @Override
        protected void onTextInputted(EditText textField, int inputLength) {
            super.onTextInputted(textField, inputLength);

            // 设置确定按钮是否可用
            String oldPsw = oldPswEdit.getText().toString().trim();
            String newPsw1 = newPsw1Edit.getText().toString().trim();
            String newPsw2 = newPsw2Edit.getText().toString().trim();
            // Enabled only while all three trimmed values are non-empty. E.g. old 'a', new 'b' and
            // repeat '   ' trims to empty and keeps it disabled. Format and matching are checked
            // later, on click.
            if (StringUtils.isEmptyOrNull(oldPsw) ||
                    StringUtils.isEmptyOrNull(newPsw1) ||
                    StringUtils.isEmptyOrNull(newPsw2)) {
                confirmText.setEnabled(false);
            } else {
                confirmText.setEnabled(true);
            }
        }
    }

}
