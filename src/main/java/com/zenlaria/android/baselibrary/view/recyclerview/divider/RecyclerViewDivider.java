/*
 * Draws a drawable divider below or to the right of every attached child and reserves matching
 * space through item offsets.
 */
package com.zenlaria.android.baselibrary.view.recyclerview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Orientation 0 gives horizontal dividers between the rows after the headers, any other value a
 * vertical divider right of each item; the constructor gives the orientation, header count and
 * divider drawable.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int orientation;
    private int headerCount;

    /**
     * The drawable is resolved once; its intrinsic height sizes horizontal dividers and its
     * intrinsic width sizes vertical ones.
     */
    public RecyclerViewDivider(Context context, int orientation, int headerCount, int drawableRes) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.orientation = orientation;
        this.headerCount = headerCount;
    }

    // 绘制分割线
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than 0 draws vertical dividers.
        if (orientation == 0) {
            drawHorizontal(c, parent ,state);
        } else {
            drawVertical(c, parent ,state);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            // Only items whose adapter position is greater than headerCount get the space, so with
            // 2 headers positions 0, 1 and 2 get none. The space sits at the item's top, under the
            // divider drawn at the bottom of the item before it.
            if (parent.getChildAdapterPosition(v) >headerCount)
                outRect.top = divider.getIntrinsicHeight();
        } else {
            // Every item, the last included, gets the right offset.
            outRect.right = divider.getIntrinsicWidth();
        }
    }

    /**
     * 水平绘制
     */
    public void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each attached child gets a divider just below its bottom margin, whether or not
            // space was reserved for it.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 垂直绘制
     */
    public void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts past the child's right margin and runs the full padded height of
            // the list.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
