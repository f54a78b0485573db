/*
 * Draws dividers between RecyclerView items from a drawable, and reserves space for them through
 * item offsets; the drawable's intrinsic height sets the thickness in both directions. The
 * orientation chooses rows (0), columns (1) or both for grids (2). onDraw paints a strip past the
 * bottom or right edge of every attached child. getItemOffsets leaves the space out at the list's
 * last item and, for grids, at the last row or column, working out both from the layout manager's
 * span count and orientation.
 */
package com.zenlaria.android.baselibrary.view.recyclerview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG= DividerItemDecoration.class.getSimpleName();

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    /**
     * This is only a default; both constructors overwrite it with the drawable's intrinsic height.
     */
    private int dividerSize=2;
    private Paint paint;
    private int orientation;

    /**
     * Items whose adapter position is below this get no space for a horizontal divider.
     */
    private int headerCount=0;

    /**
     * The orientation is checked before the drawable loads, so an invalid value throws
     * IllegalArgumentException from setOrientation.
     */
    public DividerItemDecoration(int headerCount, Context context, int orientation, int drawableRes) {
        setOrientation(orientation);
        divider= ContextCompat.getDrawable(context, drawableRes);
        dividerSize=divider.getIntrinsicHeight();
        this.headerCount=headerCount;

    }
    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        setOrientation(orientation);
        divider= ContextCompat.getDrawable(context, drawableRes);
        dividerSize=divider.getIntrinsicHeight();

    }


    /**
     * In vertical grids an item ends a row when its position is one less than a multiple of the
     * span count, for example positions 2 and 5 with 3 spans. In horizontal grids the position is
     * compared with childCount minus childCount modulo spanCount, so with 8 items in 3 spans
     * positions 6 and up count. Any other layout manager gives false.
     */
    private boolean isLastColumn(RecyclerView parent,int pos,int spanCount,int childCount){
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            if(((GridLayoutManager)layoutManager).getOrientation()==LinearLayoutManager.VERTICAL){
                if((pos+1)%spanCount==0){
                    return true;
                }
            }else{
                if(pos>=childCount-childCount%spanCount ) {
                    return true;
                }
            }
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            int orientation = ((StaggeredGridLayoutManager)layoutManager).getOrientation();
            if(orientation==StaggeredGridLayoutManager.VERTICAL){
                if((pos+1)%spanCount==0){
                    return true;
                }
            }else{
                if(pos>=childCount-childCount%spanCount ) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns -1 for layout managers that are not grids; the row and column checks then return
     * false without using it.
     */
    private int getSpanCount(RecyclerView parent){
        int spanCount=-1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }
    /**
     * With horizontal orientation the roles swap: positions one less than a multiple of spanCount
     * count as the last row.
     */
    private boolean isLastRow(RecyclerView parent,int pos,int spanCount,int childCount){
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // The last row starts at the first position after the full rows before it, for example 6
        // for both 7 and 9 items in 3 spans.
        int lastRowStart=childCount-((childCount-1)%spanCount+1);
        if(layoutManager instanceof GridLayoutManager){
            if(((GridLayoutManager)layoutManager).getOrientation()==LinearLayoutManager.VERTICAL){
                if(pos>=lastRowStart ) {
                    return true;
                }
            }else{
                if((pos+1)%spanCount==0){
                    return true;
                }
            }
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            int orientation = ((StaggeredGridLayoutManager)layoutManager).getOrientation();
            if(orientation==StaggeredGridLayoutManager.VERTICAL){
                if(pos>=lastRowStart ) {
                    return true;
                }
            }else{
                if((pos+1)%spanCount==0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each attached child gets a strip as wide as the list inside its padding, starting just below
     * the child's bottom margin and dividerSize tall.
     */
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if(divider!=null){
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * Mirrors drawHorizontalDividers: the strip is dividerSize wide, sits right of each child's
     * right margin and is as tall as the padded list.
     */
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {

        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();


        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if(divider!=null){
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 设置方向：0 绘制水平分割线，1 绘制垂直分割线，2 网格（两者都绘制）
     */
    public void setOrientation(int orientation) {
        if (orientation < 0 || orientation > 2) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    // 绘制分割线
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Orientation 2 draws both directions, so every child gets a bottom strip and a right
        // strip.
        if (orientation == 1) {
            drawVerticalDividers(c,parent);
        } else if(orientation == 0){
            drawHorizontalDividers(c, parent);
        }else {
            drawHorizontalDividers(c, parent);
            drawVerticalDividers(c,parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The layout position is compared with the adapter's item count, so offsets are decided
        // per item and not per attached child.
        int pos = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
        int count = parent.getAdapter().getItemCount();
        int spanCount;
        switch (orientation){
            case 0:

                // count becomes the last index, so only the final item gets no bottom space; with
                // 10 items, pos 9 gets 0.
                count--;
                // Header rows keep the zero offsets that the base class set.
                if(parent.getChildAdapterPosition(view) >=headerCount)
                    outRect.set(0, 0, 0, pos != count ? dividerSize : 0);
                break;
            case 1:

                count--;
                outRect.set(0, 0, pos != count ? dividerSize : 0, 0);
                break;
            case 2:

                spanCount=getSpanCount(parent);
                // This is checked before the last column, so the bottom-right item of a vertical
                // grid gets only right space: with 9 items in 3 spans, pos 8 is in the last row
                // and its right offset is still set.
                if(isLastRow(parent,pos,spanCount,count)) {
                    outRect.set(0, 0, dividerSize, 0);
                }else if(isLastColumn(parent,pos,spanCount,count)) {
                    outRect.set(0, 0, 0, dividerSize);
                } else {
                    outRect.set(0, 0, dividerSize, dividerSize);
                }
                break;
        }
    }
}
