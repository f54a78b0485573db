/*
 * Canvas-drawn view with two modes switched by setReGetText and setVerifyCode, which store the
 * string and invalidate. Prompt mode, the initial one, fills the background color and draws the
 * string centered in black. Code mode fills the code color and draws each character at a random
 * height, then two random-colored lines and 100 black dots. Positions and line colors are drawn
 * again at random on every onDraw. checkCode compares input against whatever string is stored,
 * prompt text included.
 */
package com.zenlaria.android.baselibrary.view.checkView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zenlaria.android.baselibrary.R;
import com.zenlaria.android.baselibrary.utils.DensityUtil;
import com.zenlaria.android.baselibrary.utils.StringUtils;

/**
 * Description 验证码控件
 */
public class VerifyCodeView extends View {

    protected String verifyCode = null;                                         //当前显示的验证码或提示文字
    protected Context context;
    protected Paint paint = new Paint();
    private boolean showReGetText = true;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint.setAntiAlias(true);                          //设置控件可以抗拒齿
        // Starts in prompt mode with the re-get text from resources.
        verifyCode = this.context.getResources().getString(R.string.base_text_verify_code_re_get); //默认显示
    }

    public boolean checkCode(String code, boolean caseSensitive) {
        return StringUtils.compareStrings(verifyCode, code, caseSensitive);
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    //自定义控件从此开始
    @Override
    public void onDraw(Canvas canvas) {
        if (showReGetText) {
            Rect rect;
            Paint.FontMetricsInt fontMetrics;
            int baseX, baseY;

            canvas.drawColor(ContextCompat.getColor(context, VerifyCodeConfig.getBackgroundColor()));
            paint.setColor(Color.BLACK);
            paint.setTextSize(DensityUtil.dip2px(context, VerifyCodeConfig.largeTextSize));
            rect = new Rect();
            paint.getTextBounds(verifyCode, 0, verifyCode.length(), rect);
            fontMetrics = paint.getFontMetricsInt();
            // Centers the font box vertically, where fontMetrics.top is negative. Example: height
            // 100, top -40, bottom 10 gives (100 - 10 - 40) / 2 + 40 = 65.
            baseY = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            baseX = getMeasuredWidth() / 2 - rect.width() / 2;
            canvas.drawText(verifyCode, baseX, baseY, paint);
        } else {
            paint.setTextSize(DensityUtil.dip2px(context, VerifyCodeConfig.smallTextSize));
            // The stroke width affects the lines; the dots use the paint's default fill style with
            // radius 1.
            paint.setStrokeWidth(8);// 划线宽度

            canvas.drawColor(ContextCompat.getColor(context, VerifyCodeConfig.getCodeColor()));    //绘制背景色

            //绘制文字,验证码为黑色
            int h = getHeight();
            int w = getWidth();

            int codeX = VerifyCodeConfig.textStartX;
            Paint.FontMetrics fm = paint.getFontMetrics();
            int fontHeight = (int) (fm.descent - fm.ascent);
            paint.setColor(Color.BLACK);

            //X按固定间距递增，Y随机
            int codeY;
            // The stored code must have at least codeLength characters, since charAt reads that
            // many.
            for (int i = 0; i < VerifyCodeConfig.codeLength; i++) {
                codeY = VerifyCodeUtil.randomYPosition(h, fontHeight);
                canvas.drawText(verifyCode.charAt(i) + "", codeX, codeY, paint);//画验证码文字
                // With textStartX 10 and width 200, characters start at x 10, 50, 90 and 130.
                codeX += w / 5;                                                //每个字符的间距为控件宽度的五分之一
            }

            //绘制两条线
            for (int i = 0; i < 2; i++) {              //每条线的坐标随机
                paint.setARGB(255, VerifyCodeUtil.randomChannel(), VerifyCodeUtil.randomChannel(), VerifyCodeUtil.randomChannel());   //线条颜色随机
                int[] randomLine = VerifyCodeUtil.randomLinePoints(h, w);
                canvas.drawLine(randomLine[0], randomLine[1], randomLine[2], randomLine[3], paint);
            }
            //绘制噪点,将背景干扰小点
            paint.setColor(Color.BLACK);
            int[] point;
            for (int i = 0; i < 100; i++) {
                point = VerifyCodeUtil.randomPoint(h, w);
                canvas.drawCircle(point[0], point[1], 1, paint);
            }
        }
    }

    public void setReGetText(String text) {
        // Back to prompt mode: centered text with no lines or dots.
        showReGetText = true;
        verifyCode = text;
        invalidate();
    }

    public void setVerifyCode(String code) {
        showReGetText = false;
        verifyCode = code;
        invalidate();              //验证码变化的时候进行重绘制，触发onDraw
    }
}
