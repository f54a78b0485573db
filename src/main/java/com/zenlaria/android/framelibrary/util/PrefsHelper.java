/*
 * Reads and writes the user settings in one private SharedPreferences file through static helpers,
 * each pairing a fixed key with a typed put or get. Every put commits synchronously and returns
 * whether the write succeeded, though the save methods discard that result. Getters return a fixed
 * default when a key is absent. The password is never stored as given: savePsw keeps a random salt
 * and a PBKDF2 hash, and isSavedPsw recomputes the hash with that salt to compare.
 */
package com.zenlaria.android.framelibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 存储辅助类
 */
public class PrefsHelper {
    /**
     * SharedPreferences的文件名
     */
    private static final String SP_NAME = "settings";

    /**
     * SharedPreferences用户 key
     */
    private static final String KEY_USER_UID = "uidKey";


    /**
     * SharedPreferences 验证码登陆手机号
     */
    private static final String KEY_USER_MOBILE = "userMobileKey";



    /**
     * SharedPreferences 用户登陆账号
     */
    private static final String KEY_USER_ACCOUNT = "userAccountKey";

    /**
     * SharedPreferences 用户密码的加盐散列（盐:散列），不存明文
     */
    private static final String KEY_USER_PSW = "userPswKey";


    /**
     * SharedPreferences 用户竞拍牌号
     */
    private static final String KEY_USER_AUCTION_CODE = "userAuctionCodeKey";

    /**
     * SharedPreferences 公众号
     */
    private static final String KEY_PUBLIC_SIGNAL = "publicSignalKey";

    /**
     * SharedPreferences 服务号
     */
    private static final String KEY_SERVICE_NUM = "serviceNumKey";

    /**
     * SharedPreferences 用户登陆状态
     */
    private static final String KEY_LOGIN_STATE = "loginStateKey";


    /**
     * SharedPreferences 用户UID
     */
    public static void saveUid(Context context, int uid) {
        // Writes to the same key that getUid reads, where 0 means nothing was saved.
        PrefsHelper.putInt(SP_NAME, context, KEY_USER_UID, uid);
    }

    /**
     * 保存登陆账号名
     */
    public static void saveAccount(Context context, String account) {
        PrefsHelper.putString(SP_NAME, context, KEY_USER_ACCOUNT, account);
    }

    /**
     * 保存登陆密码：只存加盐的 PBKDF2 散列
     */
    public static void savePsw(Context context, String password) {
        // A fresh 16-byte salt on each save means the same password stores a different string
        // every time, so checks must reuse the saved salt.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // Stored as Base64(salt) + ":" + Base64(hash); Base64 output never contains a colon, so
        // the colon splits the two parts without ambiguity.
        PrefsHelper.putString(SP_NAME, context, KEY_USER_PSW,
                Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + hashPsw(password, salt));
    }

    /**
     * 密码是否与保存的登陆密码一致
     */
    public static boolean isSavedPsw(Context context, String password) {
        // With nothing saved the value is empty and split yields one element, so the length check
        // returns false before any hashing.
        String[] saved = getPsw(context).split(":");
        // A salt part that is not valid Base64 makes Base64.decode throw IllegalArgumentException
        // instead of returning false.
        return saved.length == 2 && saved[1].equals(hashPsw(password, Base64.decode(saved[0], Base64.NO_WRAP)));
    }

    private static String hashPsw(String password, byte[] salt) {
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output; a null password throws
            // on toCharArray.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Missing algorithm support surfaces as an unchecked IllegalStateException, so callers
            // of savePsw and isSavedPsw need no checked handling.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 保存验证码登陆手机号
     */
    public static void saveMobile(Context context, String mobileNum) {
        PrefsHelper.putString(SP_NAME, context, KEY_USER_MOBILE, mobileNum);
    }

    /**
     * 保存竞拍牌号
     */
    public static void saveAuctionCode(Context context, String auctionCode) {
        PrefsHelper.putString(SP_NAME, context, KEY_USER_AUCTION_CODE, auctionCode);
    }

    /**
     * 保存公司公众号
     */
    public static void savePublicSignal(Context context, String signal) {
        PrefsHelper.putString(SP_NAME, context, KEY_PUBLIC_SIGNAL, signal);
    }

    /**
     * 保存服务号
     */
    public static void saveServiceNum(Context context, String num) {
        PrefsHelper.putString(SP_NAME, context, KEY_SERVICE_NUM, num);
    }

    public static boolean putInt(String spName, Context mContext, String key, int value) {
        // Each call opens the file by name; Android hands back the same SharedPreferences object
        // for the same name within a process.
        SharedPreferences sp = mContext.getSharedPreferences(spName, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        // commit writes on the calling thread and returns false if the write failed.
        return edit.commit();
    }

    public static boolean putString(String spName, Context mContext, String key, String value) {
        SharedPreferences sp = mContext.getSharedPreferences(spName, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public static boolean putBoolean(String spName, Context mContext, String key, boolean value) {
        SharedPreferences sp = mContext.getSharedPreferences(spName, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    public static int getInt(String spName, Context mContext, String key, int defValue) {
        SharedPreferences sp = mContext.getSharedPreferences(spName, mContext.MODE_PRIVATE);
        // Throws ClassCastException if the key holds a value that is not an int.
        return sp.getInt(key, defValue);
    }

    /**
     * 获取登陆手机号
     */
    public static String getMobile(Context context) {
        // Empty string when no mobile number was saved.
        return getString(SP_NAME, context, KEY_USER_MOBILE, "");
    }


    public static String getString(String spName, Context mContext, String key, String defValue) {
        SharedPreferences sp = mContext.getSharedPreferences(spName, mContext.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(String spName, Context mContext, String key, boolean defValue) {
        SharedPreferences sp = mContext.getSharedPreferences(spName, mContext.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * 获取保存的登陆密码散列（盐:散列）
     */
    public static String getPsw(Context context) {
        // Returns the salt:hash pair, never the password; empty when none was saved.
        return getString(SP_NAME, context, KEY_USER_PSW, "");
    }

    /**
     * 获取登陆名
     */
    public static String getAccount(Context context) {
        return getString(SP_NAME, context, KEY_USER_ACCOUNT, "example-co");
    }

    /**
     * 获取uid
     */
    public static int getUid(Context context) {

        // 0 when no uid was saved; User treats 0 as not yet loaded.
        return getInt(SP_NAME, context, KEY_USER_UID, 0);
    }

    /**
     * 获取竞拍牌号
     */
    public static String getAuctionCode(Context context) {
        return getString(SP_NAME, context, KEY_USER_AUCTION_CODE, "example-co");
    }

    /**
     * 获取公众号
     */
    public static String getPublicSignal(Context context) {
        return getString(SP_NAME, context, KEY_PUBLIC_SIGNAL, "example-co");
    }

    /**
     * 获取服务号
     */
    public static String getServiceNum(Context context) {
        return getString(SP_NAME, context, KEY_SERVICE_NUM, "400-000-0000");

    }


    /**
     * 保存登陆状态
     */
    public static void saveLoginState(Context context, boolean loginState) {
        // Writing false does not clear the stored account, uid or password hash.
        PrefsHelper.putBoolean(SP_NAME, context, KEY_LOGIN_STATE, loginState);
    }


    /**
     * 获取登陆状态
     */
    public static boolean isLoggedIn(Context context) {
        // False when the flag was never written.
        return getBoolean(SP_NAME, context, KEY_LOGIN_STATE, false);
    }





}
