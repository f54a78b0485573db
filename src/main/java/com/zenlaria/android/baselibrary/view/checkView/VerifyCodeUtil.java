/*
 * Random helpers for drawing the code: color channels, line endpoints, single points and text
 * baselines, each bounded by the view's height and width, passed in that order.
 */
package com.zenlaria.android.baselibrary.view.checkView;

/**
 * Description 验证码生成工具类
 */
public class VerifyCodeUtil {
    private static final String TAG = VerifyCodeUtil.class.getSimpleName();

    //颜色通道取随机数
    public static int randomChannel() {
        // Math.random() is in [0, 1), so the result runs from 1 to 255.
        return (int) (Math.random() * 255 + 1);
    }

    //线坐标随即
    public static int[] randomLinePoints(int height, int width) {
        int[] result = {0, 0, 0, 0};
        for (int i = 0; i < result.length; i += 2) {      //起始点和终点的x、y取值
            result[i] = (int) (Math.random() * width);
            result[i + 1] = (int) (Math.random() * height);
        }
        return result;
    }

    public static int[] randomPoint(int height, int width) {
        // Only the first two slots, x then y, are filled; the other two stay 0.
        int[] result = {0, 0, 0, 0};
        result[0] = (int) (Math.random() * width);           //点的x和y取值
        result[1] = (int) (Math.random() * height);
        return result;
    }

    //Y值随机，并保证文字不超出顶部
    public static int randomYPosition(int height, int fontHeight) {
        int codeY = (int) (Math.random() * height);
        // The result is at least max(20, fontHeight): a raw 5 with fontHeight 30 becomes 25, then
        // 30.
        if(codeY < 20){
            codeY += 20;
        }
        if (codeY - fontHeight >= 0) {
            return codeY;
        } else {
            return fontHeight;        //防止文字顶格
        }
    }
}
