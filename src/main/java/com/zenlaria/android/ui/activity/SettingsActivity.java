/*
 * Shows the settings screen: cache size and clearing, links to password change, push settings and
 * the about page, and a logout button with a confirm dialog. Whether logout and password change
 * appear is decided once, from the login state, during initData. The activity registers with
 * EventBus in initData, unregisters in onDestroy, and finishes when a ModifyPswEvent arrives after
 * a successful password change. It also acts as the click listener for both dialog buttons.
 */
package com.zenlaria.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.dialog.BaseDialog;
import com.zenlaria.android.baselibrary.utils.CacheUtils;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.entity.event.LoginStatusEvent;
import com.zenlaria.android.entity.event.ModifyPswEvent;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends FrameBaseActivity implements View.OnClickListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    @InjectView(R.id.tv_settings_show_cache)
    private TextView cacheSizeText;     // 显示缓存大小
    @InjectView(R.id.rl_settings_modify_psw)
    private RelativeLayout modifyPswLayout;         // 修改密码
    @InjectView(R.id.line_modify_psw_bottom)
    private View modifyPswLine;         // 分割线
    @InjectView(R.id.tv_settings_exit)
    private TextView exitText;          // 退出登录按钮

    /**
     * A new dialog is built on every logout click; the field is kept so onClick can dismiss the
     * one showing.
     */
    private BaseDialog exitDialog;              //退出创建的弹窗

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {
        new TitleBar.Builder(this).setTitleText(getResources().getString(R.string.text_settings_title))
                .build();
    }

    @Override
    protected void initData() {
        // Pairs with the unregister in onDestroy; without it, the ModifyPswEvent subscriber would
        // never be called.
        EventBus.getDefault().register(this);
        // Visibility is set only here, so a login change while this screen is open is not
        // reflected by this code.
        if (User.getInstance().isLogin(activity)) {
            exitText.setVisibility(View.VISIBLE);
            // 只有登录才能修改密码
            modifyPswLayout.setVisibility(View.VISIBLE);
            modifyPswLine.setVisibility(View.VISIBLE);
        } else {
            exitText.setVisibility(View.GONE);
            // 如果将'退出登录'按钮隐藏，那么'修改密码'也隐藏
            modifyPswLayout.setVisibility(View.GONE);
            modifyPswLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initPresenter() {
        // Passing an empty string makes updateCacheSize measure the cache directory instead of
        // showing a fixed text.
        updateCacheSize("");
    }

    // 点击修改密码
    @OnClick(R.id.rl_settings_modify_psw)
    public void clickModifyPsw(View view) {
        navigateTo(ModifyPswActivity.class);
    }

    // 点击推送设置
    @OnClick(R.id.rl_settings_push)
    public void clickPushSettings(View view) {
        navigateTo(PushSettingsActivity.class);
    }

    // 点击关于我们
    @OnClick(R.id.rl_settings_about_us)
    public void clickAboutUs(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", "aboutUs.txt");
        bundle.putString("title", getResources().getString(R.string.text_settings_about_us));
        bundle.putInt("type", ShowTextContentActivity.TYPE_ONLINE_TXT);
        // The page is shown as online text from AppApi.aboutUrl; with this type,
        // ShowTextContentActivity loads pageUrl.
        bundle.putString("pageUrl", AppApi.aboutUrl);
        navigateTo(ShowTextContentActivity.class, bundle);
    }

    // 点击清除缓存
    @OnClick(R.id.rl_settings_clear)
    public void clickClearCache(View view) {
        LogUtils.logError(TAG, "点击清除缓存");
        // After clearing, '0KB' is shown directly rather than measuring the directory again.
        CacheUtils.clearAppCache(activity);
        ToastUtils.showShortText(activity, "清除缓存成功");
        updateCacheSize("0KB");
    }

    // 点击退出登录
    @OnClick(R.id.tv_settings_exit)
    public void clickExit(View view) {
        LogUtils.logError(TAG, "点击退出登录");
        showExitDialog();
    }

    //退出应用的弹窗
    private void showExitDialog() {
        // The left button carries the confirm text and the right one carries cancel; both are
        // routed to this activity's onClick.
        exitDialog = new BaseDialog.Builder(activity).setLayoutRes(R.layout.view_mian_dialog)
                .setText(R.id.tv_dialog_content,
                        getResources().getString(R.string.text_dialog_exit))
                .setText(R.id.tv_dialog_left_btn,
                        getResources().getString(R.string.text_dialog_btn_confirm))
                .setText(R.id.tv_dialog_right_btn,
                        getResources().getString(R.string.text_dialog_btn_cancel))
                .setOnClickListener(R.id.tv_dialog_right_btn, this)
                .setOnClickListener(R.id.tv_dialog_left_btn, this)
                .setFullWidth()
                .create();
        exitDialog.show();
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed for either button; only the left (confirm) button goes on to log
        // out.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (view.getId() == R.id.tv_dialog_left_btn) {
            // Logout clears the login flag and uid, posts LoginStatusEvent so other screens can
            // refresh, then closes this screen.
            User.getInstance().setLogin(activity, false);
            User.getInstance().setUid(activity, 0);
            // 发送通知,更新登录状态
            EventBus.getDefault().post(new LoginStatusEvent());
            finish();
        }
    }

    // 更新缓存大小
    private void updateCacheSize(String cacheSize) {
        // A non-empty argument is shown as given. An empty one is replaced by the formatted size
        // of activity.getCacheDir(); if measuring throws, the error is logged and the empty string
        // is shown.
        if (!StringUtils.isEmptyOrNull(cacheSize)) {
            cacheSizeText.setText(cacheSize);
        } else {
            try {
                cacheSize = CacheUtils.getFormattedSize(activity.getCacheDir());
            } catch (Exception e) {
                LogUtils.logError(TAG, "获取缓存大小异常" + e.getMessage());
                e.printStackTrace();
            }
            cacheSizeText.setText(cacheSize);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so finish() runs there. ModifyPswActivity posts this event
     * after a successful change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModifyPswEvent event) {
        finish();
    }

}
