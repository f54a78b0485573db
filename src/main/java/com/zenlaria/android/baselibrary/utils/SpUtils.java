/*
 * Stores and reads strings in a named private SharedPreferences file; a value saved under one file
 * name is read back only with that same name.
 */
package com.zenlaria.android.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文件存取
 */
public class SpUtils {

    public static boolean saveString(String spname, Context context, String key,
                                     String value) {
        SharedPreferences sp = context
                .getSharedPreferences(spname, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded, which is passed on
        // to the caller.
        return ed.commit();
    }

    public static String getString(String spname, Context context, String key,
                                   String defvalue) {
        SharedPreferences sp = context
                .getSharedPreferences(spname, Context.MODE_PRIVATE);
        return sp.getString(key, defvalue);
    }

}
