/*
 * Keeps the user's data in one process-wide instance. Fields with a Context-taking setter write
 * through to PrefsHelper, and their getters reload from it whenever the in-memory copy is empty,
 * so those values survive a restart. The token, wallet amounts and total live only in memory.
 * Login state is never cached and is read from storage on each call.
 */
package com.zenlaria.android.framelibrary.entity;

import android.content.Context;

import com.zenlaria.android.baselibrary.utils.DeviceUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.framelibrary.util.PrefsHelper;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {
    private static final String TAG = User.class.getSimpleName();

    private static User instance;
    private String token;
    private int wallet_pledge;
    private int wallet_pledge_freeze;
    private int transfer_ownership_pledge;
    private int total;
    private String account;
    private int uid;
    private String nickname;
    private String phone;
    private String officialAccounts;

    private User() {
    }

    /**
     * Double-checked locking: the synchronized block runs only while no instance exists, and the
     * inner check stops two threads from each creating one.
     */
    public static User getInstance() {
        if (instance == null) {
            synchronized (User.class) {
                if (instance == null) {
                    instance = new User();
                }
            }
        }
        return instance;
    }

    public String getAccount(Context context) {
        // Reloads from storage each time the cached account is null or empty.
        if (StringUtils.isEmptyOrNull(account)) {
            account = PrefsHelper.getAccount(context);
        }
        return account;
    }

    public String getToken() {
        return token;
    }

    public int getTotal() {
        return total;
    }

    public int getTransfer_ownership_pledge() {
        return transfer_ownership_pledge;
    }

    public int getUid(Context context) {
        // 0 doubles as the not-loaded marker, so a stored uid of 0 causes a storage read on every
        // call.
        if (uid == 0) {
           uid = PrefsHelper.getUid(context);
        }
        return uid;
    }

    public int getWallet_pledge() {
        return wallet_pledge;
    }

    public int getWallet_pledge_freeze() {
        return wallet_pledge_freeze;
    }

    public boolean isLogin(Context context) {
        return PrefsHelper.isLoggedIn(context);
    }

    public void setAccount(Context context, String account) {
        // Memory is updated before storage, so the next getter needs no read.
        this.account = account;
        PrefsHelper.saveAccount(context, account);
    }

    public void setLogin(Context context, boolean isLogin) {
        // Only storage is written; isLogin reads it back each time.
        PrefsHelper.saveLoginState(context, isLogin);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTransfer_ownership_pledge(int transfer_ownership_pledge) {
        this.transfer_ownership_pledge = transfer_ownership_pledge;
    }

    public void setUid(Context context, int uid) {
        this.uid = uid;
        PrefsHelper.saveUid(context, uid);
    }

    public String getPhone(Context context) {
        if (StringUtils.isEmptyOrNull(phone)) {
            phone = PrefsHelper.getServiceNum(context);
        }
        return phone;
    }

    public String getReplaceUserId(Context context) {
        // An account shorter than 4 characters, e.g. "abc", gives an empty string instead of a
        // masked value; the first check also fills the account field used below.
        if (StringUtils.isEmptyOrNull(getAccount(context)) || getAccount(context).length() < 4) {
            return "";
        }
        return DeviceUtils.maskPhone(account);
    }

    public String getOfficialAccounts(Context context) {
        if (StringUtils.isEmptyOrNull(officialAccounts)) {
            officialAccounts = PrefsHelper.getPublicSignal(context);
        }
        return officialAccounts;
    }

    public String getNickname(Context context) {
        if (StringUtils.isEmptyOrNull(nickname)) {
            // The nickname is kept under the auction-code key, so PrefsHelper.getAuctionCode reads
            // this same value.
            nickname = PrefsHelper.getAuctionCode(context);
        }
        return nickname;
    }

    public void setPhone(Context context, String phone) {
        this.phone = phone;
        PrefsHelper.saveServiceNum(context,phone);
    }

    public void setOfficialAccounts(Context context, String officialAccounts) {
        this.officialAccounts = officialAccounts;
        PrefsHelper.savePublicSignal(context, officialAccounts);
    }

    public void setNickname(Context context, String nickname) {
        this.nickname = nickname;
        PrefsHelper.saveAuctionCode(context, nickname);
    }

    public void setWallet_pledge(int wallet_pledge) {
        this.wallet_pledge = wallet_pledge;
    }
    public void setWallet_pledge_freeze(int wallet_pledge_freeze) {
        this.wallet_pledge_freeze = wallet_pledge_freeze;
    }
}
