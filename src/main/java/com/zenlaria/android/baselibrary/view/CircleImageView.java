package com.zenlaria.android.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（如头像）
 * <p>
 * 图片照常由 ImageView 绘制到一个离屏图层上，再把圆以外的部分擦掉，因此任何 Drawable
 * （Glide 的占位图、渐变动画等）和 scaleType 都适用，边缘抗锯齿。
 * 圆的直径是去掉 padding 后宽高中较小的一个，居中显示。
 * 布局中没有指定 scaleType 时默认使用 centerCrop。
 */
public class CircleImageView extends ImageView {
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    // 擦除圆以外部分的画笔
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 圆以外的区域（反向填充的圆）
    private final Path maskPath = new Path();
    private final RectF layerBounds = new RectF();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NAMESPACE, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (getDrawable() == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }

        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        float radius = Math.max(0, Math.min(contentWidth, contentHeight)) / 2f;
        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        maskPath.reset();
        maskPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        // 滚动时画布已经平移，图层范围要跟着偏移
        float left = getScrollX();
        float top = getScrollY();
        layerBounds.set(left, top, left + width, top + height);
        int saveCount = saveLayer(canvas, layerBounds);
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(left, top);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restore();
        canvas.restoreToCount(saveCount);
    }

    @SuppressWarnings("deprecation")
    private static int saveLayer(Canvas canvas, RectF bounds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayer(bounds, null);
        }
        return canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
    }
}
