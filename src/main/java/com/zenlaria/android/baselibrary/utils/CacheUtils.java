/*
 * Measures, formats and clears cached files. getDirSize sums file lengths recursively, formatSize
 * expresses a byte count in the largest unit whose value is at least 1 with two decimals, and
 * getFormattedSize chains the two. clearAppCache removes the direct entries of the app's cache
 * directory.
 */
package com.zenlaria.android.baselibrary.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 关于缓存处理的辅助类
 *
 */
public class CacheUtils {
    /**
     * 获取指定路径文件的大小（递归获取）
     *
     * @param f : 要计算的文件目录
     * @return size
     */
    public static long getDirSize(File f) {
        long size = 0;
        try {
            // For a plain file or a missing path listFiles returns null; the resulting exception
            // is caught and 0 is returned.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // Recursion follows every subdirectory; only file lengths add to the total,
                    // directories contribute nothing themselves.
                    size = size + getDirSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化文件大小显示
     * @param size : 文件大小（字节）
     * @return formate string
     */
    public static String formatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Below 1024 bytes the raw double is printed, e.g. 500 gives "500.0Byte".
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building from Double.toString keeps the decimal as printed before rounding half up
            // to two places; e.g. 1536 bytes gives 1.5 and "1.50KB".
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "GB";
        }
        // Reached at 1024 GB and above; this branch builds the BigDecimal from the double
        // directly.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
     * Delete file, folder is not processed
     *
     * @param context context
     */
    public static void clearAppCache(Context context) {
        File file = context.getCacheDir();
        deleteFilesIn(file);
    }

    /**
     * 获取指定文件大小
     *
     * @param path : File
     * @return formate string
     */
    public static String getFormattedSize(File path) {
        return formatSize(getDirSize(path));
    }

    /**
     * Deletes only the direct children; File.delete returns false for a non-empty directory, so
     * nested content stays.
     */
    private static void deleteFilesIn(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            for (File item : list) {
                item.delete();
            }
        }
    }
}
