package com.zenlaria.android.baselibrary.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DensityUtil {

    /**
     * dp 转 px（四舍五入）
     *
     * @param context 上下文
     * @param dpValue dp 值
     * @return 像素值
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so the offset's sign rounds both ways: 3dp at density
        // 1.5 gives 5, and -3dp gives -5.
        return (int) (dpValue * density + (dpValue >= 0 ? 0.5f : -0.5f));
    }
}
