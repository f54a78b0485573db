/*
 * Shows the account page: balances, login state and user details, all read back from the User
 * singleton. AppApi.getCenter fills that singleton through UserInfoCallback. Success saves the
 * fields and redraws, while failure or error redraws from whatever is already stored. The contact
 * and public-code dialogs route their buttons to this fragment's onClick, which acts on the button
 * and then dismisses both dialogs. Calling the service number goes through PermissionHelper with
 * request code 17, which ties the request to the success and failure handlers.
 */
package com.zenlaria.android.ui.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.dialog.BaseDialog;
import com.zenlaria.android.baselibrary.utils.AppUtils;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.baselibrary.permission.PermissionFailed;
import com.zenlaria.android.baselibrary.permission.PermissionHelper;
import com.zenlaria.android.baselibrary.permission.PermissionSucceed;
import com.zenlaria.android.baselibrary.view.CircleImageView;
import com.zenlaria.android.entity.MineFragmentEntity;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.base.FrameBaseFragment;
import com.zenlaria.android.framelibrary.util.PrefsHelper;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.ui.activity.CommonProblemActivity;
import com.zenlaria.android.ui.activity.ConcernListActivity;
import com.zenlaria.android.ui.activity.LoginActivity;
import com.zenlaria.android.ui.activity.ReadingRulesActivity;
import com.zenlaria.android.ui.activity.SettingsActivity;

/**
 * 我的
 */
public class FragmentMine extends FrameBaseFragment implements View.OnClickListener {

    private static final String logTag = FragmentMine.class.getSimpleName();
    @InjectView(R.id.tv_total_amount)
    private TextView totalAmountText;
    @InjectView(R.id.tv_available_amount)
    private TextView availableAmountText;
    @InjectView(R.id.tv_freezing_amount)
    private TextView freezingAmountText;
    @InjectView(R.id.tv_transfer_bond)
    private TextView transferBondText;
    @InjectView(R.id.tv_show_service_num)
    private TextView serviceNumText;

    /**
     * Kept as fields so onClick can dismiss them. Each click builds a new dialog and overwrites
     * the field.
     */
    private BaseDialog contactDialog;
    private BaseDialog publicSignalDialog;

    @InjectView(R.id.civ_head_image)
    private CircleImageView headImage;
    @InjectView(R.id.tv_login)
    private TextView loginButton;
    @InjectView(R.id.ll_show_user_info)
    private LinearLayout userInfoLayout;
    @InjectView(R.id.tv_user_id)
    private TextView userIdText;
    @InjectView(R.id.tv_user_auction_num)
    private TextView auctionNumText;

    //打开微信
    private void openWeChat() {
        // When the app is missing, only a toast and a log are produced. Otherwise it is launched
        // by package and launcher activity name.
        if (!AppUtils.isWeChatInstalled(activity)) {
            ToastUtils.showShortText(activity, "微信客户端未安装");
            LogUtils.logError(logTag,"微信客户端未安装");
        }else {
            AppUtils.launchApp(getActivity(), "com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        }
    }

    //复制到剪贴板
    private void copyToClipboard(String content) {
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is fixed. Only the content matters to what gets pasted.
        ClipData mClipData = ClipData.newPlainText("Label", content);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * Runs only when the CALL_PHONE request made with code 17 is granted. ACTION_CALL dials right
     * away, with no dialer screen, which is why the permission is needed.
     */
    @PermissionSucceed(requestCode = 17)
    private void callPhoneNumber(){
        // The number comes from the User store, the same value shown in the contact dialog and the
        // service number field.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + User.getInstance().getPhone(activity)));
        activity.startActivity(intent);
    }

    /**
     * Paired with the request code 17 used in onClick.
     */
    @PermissionFailed(requestCode = 17)
    private void deniedCallPhone(){
        ToastUtils.showShortText(activity,"拒绝打电话");
    }

    @OnClick({R.id.tv_login})
    public void clickLogin(View view) {
        startActivity(LoginActivity.class);
    }

    @OnClick({R.id.tv_trading_rules})
    public void clickTradingRules(View view) {
        startActivity(ReadingRulesActivity.class);
    }

    @OnClick({R.id.tv_public_signal})
    public void clickPublicSignal(View view) {
        // The code is copied to the clipboard before the dialog opens, so it is already there when
        // the user picks the dialog's button that opens the external app.
        String pc_code = PrefsHelper.getPublicSignal(activity);
        copyToClipboard(pc_code);
        String content = String.format(getResources().getString(R.string.text_dialog_public_signal_desc), pc_code);
        publicSignalDialog = new BaseDialog.Builder(activity)
                .setLayoutRes(R.layout.view_public_signal_dialog)
                .setText(R.id.tv_public_signal_dialog_content, content)
                .setOnClickListener(R.id.tv_dialog_we_chat, this)
                .setOnClickListener(R.id.tv_dialog_public_signal_cancel, this)
                .setFullWidth()
                .create();
        publicSignalDialog.show();
    }

    @OnClick({R.id.tv_my_concern})
    public void clickMyConcern(View view) {
        LogUtils.logError(logTag,"点击我的关注");
        // Not logged in sends the user to the login screen instead of the concern list.
        if (!User.getInstance().isLogin(activity) ) {
            startActivity(LoginActivity.class);
        }else {
            startActivity(ConcernListActivity.class);
        }
    }

    @OnClick({R.id.tv_contect_us})
    public void clickContectUs(View view) {
        // The dialog body shows the stored phone number. The right button starts the call
        // permission flow, and the left one only closes the dialog.
        contactDialog = new BaseDialog.Builder(activity)
                .setLayoutRes(R.layout.view_mian_dialog)
                .setText(R.id.tv_dialog_content, User.getInstance().getPhone(activity))
                .setOnClickListener(R.id.tv_dialog_right_btn, this)//确定
                .setOnClickListener(R.id.tv_dialog_left_btn, this)//取消
                .setFullWidth()
                .create();
        contactDialog.show();
    }

    @OnClick({R.id.tv_common_problem})
    public void clickCommonProblem(View view) {
        startActivity(CommonProblemActivity.class);
    }

    @OnClick({R.id.tv_settings})
    public void clickSettings(View view) {
        startActivity(SettingsActivity.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_dialog_right_btn) {
            // The result arrives later in callPhoneNumber or deniedCallPhone, matched by request
            // code 17.
            PermissionHelper.with(FragmentMine.this)
                    .requestCode(17)
                    .requestPermission(Manifest.permission.CALL_PHONE)
                    .request();
        } else if (id == R.id.tv_dialog_left_btn ) {
            LogUtils.logError(logTag,"点击取消");
        }else if (id == R.id.tv_dialog_we_chat) {
            LogUtils.logError(logTag,"点击去微信");
            openWeChat();
        }else if (id == R.id.tv_dialog_public_signal_cancel) {
            LogUtils.logError(logTag,"点击取消");
        }
        // Both dialogs are checked after every click, so any dialog button also closes whichever
        // dialog is open.
        if (contactDialog != null && contactDialog.isShowing()) {
            contactDialog.dismiss();
        }
        if (publicSignalDialog != null && publicSignalDialog.isShowing()) {
            publicSignalDialog.dismiss();
        }
    }

    private class UserInfoCallback extends ResultCallback<MineFragmentEntity>{
        @Override
        public void onDataLoaded(MineFragmentEntity result) {
            // A null result skips both saving and redrawing, so the view keeps its current
            // content.
            super.onDataLoaded(result);
            if (result != null) {
                saveUserInfo(result);
                refreshUserView();
            }
        }

        @Override
        public void onFail(String rspCode, String rspMsg) {
            super.onFail(rspCode, rspMsg);
            // On failure or error the view is still redrawn from the values already stored in
            // User.
            refreshUserView();
        }

        @Override
        public void onError(String errInfo, String errMsg) {
            super.onError(errInfo, errMsg);
            refreshUserView();
        }
    }

    private void saveUserInfo(MineFragmentEntity result) {
        // Copies each returned field into the User singleton. refreshUserView then reads the
        // values back from there rather than from the result.
        User.getInstance().setTotal(result.getTotal());
        User.getInstance().setTransfer_ownership_pledge(result.getTransfer_ownership_pledge());
        User.getInstance().setOfficialAccounts(activity, result.getOfficialAccounts());
        User.getInstance().setWallet_pledge(result.getWallet_pledge());
        User.getInstance().setNickname(activity, result.getNickname());
        User.getInstance().setAccount(activity, result.getAccount());
        User.getInstance().setWallet_pledge_freeze(result.getWallet_pledge_freeze());
        User.getInstance().setPhone(activity, result.getPhone());
    }

    private void refreshUserView() {
        // Login state switches between the user info block and the login button. The balance
        // fields below are filled in either case.
        if (User.getInstance().isLogin(activity)) {
            userInfoLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            String auctionNumContent = String.format(activity.getResources().getString(R.string.text_mine_auction_code), User.getInstance().getNickname(activity));
            String showUserId = User.getInstance().getReplaceUserId(activity);
            userIdText.setText(showUserId);
            auctionNumText.setText(auctionNumContent);
            headImage.setImageResource(R.drawable.icon_mine_head_logged);
        }else {
            headImage.setImageResource(R.drawable.icon_mine_head_un_login);
            userInfoLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        // Numbers are shown through String.valueOf, with no formatting or currency.
        totalAmountText.setText(String.valueOf(User.getInstance().getTotal()));
        availableAmountText.setText(String.valueOf( User.getInstance().getWallet_pledge()));
        freezingAmountText.setText(String.valueOf(User.getInstance().getWallet_pledge_freeze()));
        transferBondText.setText(String.valueOf(User.getInstance().getTransfer_ownership_pledge()));
        serviceNumText.setText(User.getInstance().getPhone(activity));
    }

    @Override
    protected void initData() {
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }


    @Override
    protected void initViews(View contentView) {

    }

    /**
     * Reloads the user center data. It runs on init and whenever the
     * fragment is shown.
     */
    public void refreshData(){
        AppApi.getCenter(activity, new UserInfoCallback());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads each time the fragment becomes visible, so balances reflect changes made on
        // other screens.
        if (!hidden){
            refreshData();
        }
    }

}
