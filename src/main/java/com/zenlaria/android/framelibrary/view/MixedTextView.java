/*
 * Lays out a small icon label with body text that flows beside it and then continues underneath.
 * The constructor reads the XML attributes into fields before inflating the child views, so those
 * values are ready when initViews styles the children. On each layout pass, and on setText,
 * layoutText works out how many characters fit in the lines that cover the icon's height. It puts
 * them in the right view and the rest in the bottom view. Widths are first estimated as one
 * text-size-wide cell per character and then corrected with Paint measurements and the TextView's
 * real line count.
 */
package com.zenlaria.android.framelibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.framelibrary.R;

public class MixedTextView extends RelativeLayout {
    private Context context;
    /**
     * 左边的文字图标视图
     */
    private TextView leftIconView;

    /**
     * 右侧的TextView
     */
    private TextView rightView;

    /**
     * 底部的TextView
     */
    private TextView bottomView;

    /**
     * 每一行的文字
     */
    private String text;

    /**
     * 图标上的文字
     */
    private String iconText;

    /**
     * 每一行的文字大小（像素，默认15sp）
     */
    private int textSize = 15;

    /**
     * 每一行文字颜色
     */
    private int textColor = Color.BLACK;

    /**
     * 图标上的文字大小
     */
    private int iconTextSize = -1;

    /**
     * 图标上的文字颜色
     */
    private int iconTextColor = Color.WHITE;

    /**
     * 图标上的背景
     */
    private Drawable iconBackground = null;

    /**
     * 图标背景颜色
     */
    private int iconBackgroundColor = Color.TRANSPARENT;


    /**
     * Measured icon size cached by onLayout so that setText can redo the split without a new
     * layout pass.
     */
    private int iconHeight;
    private int iconWidth;
    /**
     * 右侧视图显示的文字个数
     */
    private int visibleCharCount = 0;

    /**
     * 总共文字所占宽度
     */
    private float textWidth = 0;
    /**
     * 单个字符宽度
     */
    private float charSize = 0;

    /**
     * Paint used only to measure text; initViews gives it the right view's text size so its widths
     * match what that view draws.
     */
    private Paint paint = new Paint();

    public MixedTextView(Context context) {
        this(context, null);
    }

    public MixedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MixedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initViews(context);
    }

    /**
     * DP转化为PX
     */
    private int dpToPx(int dp) {
        // A value of -1 passes through unchanged as the "unset" marker, so the default icon text
        // size stays -1 and initViews leaves the icon's size alone.
        if (dp != -1) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    getResources().getDisplayMetrics());
        }
        return dp;
    }

    /**
     * Measures the real width of the characters chosen so far, fills the width still free with
     * whole charSize-wide cells, and recurses until no cell fits or the text runs out. Example:
     * textWidth 300, charSize 30, and 10 characters measuring 200 gives 3 more, so 13 characters,
     * which are then measured again.
     */
    private void expandVisibleCharCount() {
        float usedWidth = paint.measureText(text.substring(0, visibleCharCount));
        int moreCount = (int) ((textWidth - usedWidth) / charSize);
        if (moreCount > 0 && visibleCharCount < text.length()) {
            visibleCharCount = Math.min(visibleCharCount + moreCount, text.length());
            expandVisibleCharCount();
        }
    }

    /**
     * 对文字布局进行分配
     * 每行显示的字符和所占宽度
     */
    private void layoutText(int totalWidth, int iconWidth, int iconHeight) {
        // Null or empty text leaves both child views as they were.
        if (!StringUtils.isEmptyOrNull(text)) {
            int lineHeight = rightView.getLineHeight();
            //右侧TextView最大显示行数
            int maxLines = (int) Math.ceil((double) iconHeight / lineHeight);
            //右侧TextView最大可显示的字符数
            int maxCount = (int) ((totalWidth - iconWidth - rightView.getPaddingLeft() - rightView
                    .getPaddingRight()) / charSize);
            // If the whole text fits on one estimated line, the bottom view is cleared and hidden.
            if (text.length() <= maxCount) {
                rightView.setText(text);
                bottomView.setText(null);
                bottomView.setVisibility(GONE);
            } else {
                //记录右侧TextView显示的字符数
                visibleCharCount = Math.min(maxCount * maxLines, text.length());
                textWidth = visibleCharCount * charSize;
                //右侧TextView最大显示的字符数
                expandVisibleCharCount();
                //首次显示
                rightView.setText(text.substring(0, visibleCharCount));
                //逐个字符减少，直到在右侧视图中最多显示maxLines短信息为止
                while (rightView.getLineCount() > maxLines) {
                    rightView.setText(text.substring(0, --visibleCharCount));
                }
                //底部视图显示剩余的字符
                int topPadding = maxLines * lineHeight - iconHeight;
                bottomView.setPadding(0, topPadding, 0, 0);
                bottomView.setText(text.substring(visibleCharCount));
                bottomView.setVisibility(VISIBLE);
            }
        }
    }


    private void initViews(Context context) {
        // Inflated without attaching and then added explicitly, so the layout's root becomes this
        // view's only child.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_mixed_text_view, this, false);
        addView(root);
        leftIconView = root.findViewById(R.id.tv_left_icon);
        rightView = root.findViewById(R.id.tv_right);
        bottomView = root.findViewById(R.id.tv_bottom);

        if (!StringUtils.isEmptyOrNull(iconText)) {
            leftIconView.setText(iconText);
        }
        // A colour of 0 counts as unset here, as does a size of -1 below.
        if (iconTextColor != 0) {
            leftIconView.setTextColor(iconTextColor);
        }
        if (iconTextSize != -1) {
            leftIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        }
        //图标上的背景
        if (iconBackground != null) {
            leftIconView.setBackground(iconBackground);
        } else if (iconBackgroundColor != 0) {
            leftIconView.setBackgroundColor(iconBackgroundColor);
        }
        if (textSize != -1) {
            rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            bottomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (textColor != 0) {
            rightView.setTextColor(textColor);
            bottomView.setTextColor(textColor);
        }
        // Read after the right view's size has been applied, so charSize is the configured text
        // size in pixels, which serves as the width estimate per character.
        charSize = rightView.getTextSize();
        paint.setTextSize(charSize);
    }

    /**
     * Runs before initViews, and every read falls back to the field's current default.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MixedTextView);
        text = (String) ta.getText(R.styleable.MixedTextView_text);
        // Sizes are read in pixels; the 15sp default is converted to pixels too.
        textSize = (int) ta.getDimension(R.styleable.MixedTextView_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        textColor = ta.getColor(R.styleable.MixedTextView_iconTextColor, textColor);

        iconText = (String) ta.getText(R.styleable.MixedTextView_iconText);
        // With no attribute the default of -1 survives dpToPx, so the icon keeps its
        // layout-defined size.
        iconTextSize = (int) ta.getDimension(
                R.styleable.MixedTextView_iconTextSize,
                dpToPx(iconTextSize));
        iconTextColor = ta.getColor(R.styleable.MixedTextView_iconTextColor, iconTextColor);

        // The background attribute may hold a drawable or a colour; the colour is read only when
        // no drawable was found.
        iconBackground = ta.getDrawable(R.styleable.MixedTextView_iconBackground);
        if (iconBackground == null) {
            iconBackgroundColor = ta.getColor(R.styleable.MixedTextView_iconBackground, iconBackgroundColor);
        }
        ta.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super has laid out the children, so the icon's measured size is current when
        // the text is split again.
        iconHeight = leftIconView.getMeasuredHeight();
        iconWidth = leftIconView.getMeasuredWidth();
        layoutText(getMeasuredWidth(), iconWidth, iconHeight);
    }

    /**
     * 设置图标的文字
     */
    public void setLeftIconText(int iconText) {
        this.leftIconView.setText(context.getResources().getText(iconText));
        // Resolves the string resource and asks for a redraw.
        invalidate();
    }

    /**
     * 设置图标的文字
     */
    public void setLeftIconText(CharSequence iconText) {
        this.leftIconView.setText(iconText);
        invalidate();
    }

    /**
     * 设置视图文字
     */
    public void setText(int text) {
        setText(context.getResources().getText(text));
    }

    /**
     * 设置视图文字
     */
    public void setText(CharSequence text) {
        // The CharSequence is cast to String, so it must be a String instance.
        this.text = (String) text;
        // Splits the text using the icon size cached by the last onLayout, without requesting a
        // new layout.
        layoutText(getMeasuredWidth(), iconWidth, iconHeight);
    }
}
