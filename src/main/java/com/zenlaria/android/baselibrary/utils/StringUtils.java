package com.zenlaria.android.baselibrary.utils;

import android.text.TextUtils;

/**
 * String辅助类
 */
public class StringUtils {

    /**
     * String共用组件
     **/
    public static Boolean compareStrings(String stringOne, String stringTwo, Boolean caseSensitive) {
        // A true flag means a case-sensitive equals. On this path stringOne must not be null.
        if (caseSensitive) {
            return stringOne.equals(stringTwo);
        } else {
            // On the case-insensitive path, null or "" equals null or "", and "null" equals
            // "null". An empty value against "null" returns false.
            if (TextUtils.isEmpty(stringOne) && TextUtils.isEmpty(stringTwo)) return true;
            if ("null".equals(stringOne) && "null".equals(stringTwo)) return true;
            if (isEmptyOrNull(stringOne) || isEmptyOrNull(stringTwo)) return false;

            return stringOne.toUpperCase().equals(stringTwo.toUpperCase());
        }
    }

    /**
     * 检查String是否为空或者“null”
     *
     * @param string 要检查的字符串
     */
    public static boolean isEmptyOrNull(String string) {
        return TextUtils.isEmpty(string) || "null".equals(string);
    }
}
