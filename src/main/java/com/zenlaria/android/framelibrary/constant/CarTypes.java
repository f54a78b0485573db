/*
 * Maps a car type code to its display label; null or any unlisted code, including defaultCode "0",
 * yields an empty string.
 */
package com.zenlaria.android.framelibrary.constant;

public class CarTypes {
    public static String defaultCode = "0";

    public static String getCarTypeName(String code) {
        if ("1".equals(code)) {
            return "全损车";
        }
        if ("5".equals(code)) {
            return "物资";
        }

        if ("2".equals(code)) {
            return "二手车";
        }

        if ("3".equals(code)) {
            return "报废车";
        }
        if ("4".equals(code)) {
            return "拆车件";
        }
        return "";
    }
}
