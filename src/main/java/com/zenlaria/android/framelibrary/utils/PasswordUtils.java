package com.zenlaria.android.framelibrary.utils;

import java.util.regex.Pattern;

/**
 * 密码格式校验
 */
public class PasswordUtils {

    /**
     * 8位及以上，只能是字母和数字，并且字母、数字都要有
     */
    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{8,}$");

    /**
     * 密码是否符合格式（tip_psw_error_format 提示的规则）：至少8位，只含字母和数字，且两者都有。
     * null 返回 false。
     *
     * @param password 密码
     */
    public static boolean isValidFormat(String password) {
        if (password == null) {
            return false;
        }
        return PASSWORD_PATTERN.matcher(password).matches();
    }
}
