/*
 * Shared static settings for the code view: character count, text sizes passed to
 * DensityUtil.dip2px, the pixel x where the first character starts, and color resource ids.
 */
package com.zenlaria.android.baselibrary.view.checkView;

import com.zenlaria.android.baselibrary.R;

public class VerifyCodeConfig {
    public static int codeLength = 4;                 //字符数
    public static int smallTextSize = 20;              //小文字字体
    public static int largeTextSize = 20;              //大文字字体大小
    public static int textStartX = 10;                 //文字X方向起始位置

    public static int getCodeColor(){
        return R.color.color_157efb;
    }
    public static int getBackgroundColor(){
        return R.color.color_f7f7f7;
    }
}
