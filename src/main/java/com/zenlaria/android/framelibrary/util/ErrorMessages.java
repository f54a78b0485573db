/*
 * Maps server error codes to string resources and resolves them to text through a Context.
 */
package com.zenlaria.android.framelibrary.util;

import android.content.Context;

import com.zenlaria.android.framelibrary.R;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    private static Map<String, Integer> errorMessageMap = new HashMap<String, Integer>();

    static {
        //   0网络异常 -1未定义异常
        errorMessageMap.put("0", R.string.error_code_no_network);
        errorMessageMap.put("-1", R.string.error_code_common);
        errorMessageMap.put("01", R.string.error_code_01);
    }

    public static int getErrorResId(String code) {
        Integer id = errorMessageMap.get(code);
        // Unknown codes and null both fall back to the common message; matching is exact, so "1"
        // does not match "01".
        if (id == null) {
            id = R.string.error_code_common;
        }
        return id;
    }

    public static String getErrorMessage(Context context, String code) {
        return context.getString(getErrorResId(code));
    }

}
