/*
 * Reads a whole asset file into a UTF-8 string, returning a fixed error message instead of
 * throwing when it cannot be opened or read.
 */
package com.zenlaria.android.baselibrary.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    public static String readAssetFile(Context context, String fileName) {
        String result = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // 将字节转换为字符串
            result = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Callers receive this text in place of content, so they must compare against it to
            // detect a failure.
            result = "读取错误，请检查文件名";
        }
        return result;
    }
}
