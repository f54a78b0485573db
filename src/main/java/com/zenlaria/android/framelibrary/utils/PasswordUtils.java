/*
 * Password format check: "abc12345" passes, while "abcdefgh" (no digit) and "abc1234" (seven
 * characters) fail.
 */
package com.zenlaria.android.framelibrary.utils;

/**
 * 密码格式校验
 */
public class PasswordUtils {

    /**
     * 8位及以上，只能是字母和数字，并且字母、数字都要有
     */
    public static boolean isValidFormat(String password) {
        return password.matches("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{8,}$");
    }
}
