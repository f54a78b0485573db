/*
 * Draws the footer for loading more rows: a spinning icon while loading, a rotation that follows
 * the pull progress, and a text that says either that more rows can be loaded or that the end was
 * reached. endOfList chooses that text in onLoading and onReset, and setFooterVisible hides the
 * whole footer. createView must run before any other call, because every method uses the views it
 * finds.
 */
package com.zenlaria.android.framelibrary.view.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh.LoadView;
import com.zenlaria.android.framelibrary.R;

/**
 * 上拉加载更多
 */
public class LoadMoreFooter extends LoadView {
    private View footerView;
    private View loadIcon;
    private TextView loadText;

    private boolean endOfList;
    private boolean footerVisible;

    @Override
    public View createView(Context context, ViewGroup parent) {
        footerView = LayoutInflater.from(context).inflate(R.layout.view_load_footer, parent, false);
        loadIcon = footerView.findViewById(R.id.tv_load_icon);
        loadText = footerView.findViewById(R.id.tv_load_text);

        return footerView;
    }

    @Override
    public void onStart() {
        loadText.setVisibility(View.VISIBLE);
        loadText.setText(R.string.text_loading);
        loadIcon.setVisibility(View.VISIBLE);

        // Two full turns per 1000 ms around the icon's centre, repeated without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 720.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        loadIcon.startAnimation(rotateAnimation);
    }

    @Override
    public void onProgress(int progress, int max, int orientation) {
        // At zero progress the text's visibility is left as it was.
        if (progress > 0) {
            loadText.setVisibility(View.GONE);
            loadIcon.setVisibility(View.VISIBLE);
        }

        // Example: progress 40 of max 160 gives a ratio of 0.25 and a 90 degree rotation.
        float ratio = (float) progress/(float) max;
        loadIcon.setRotation(ratio * 360f);
    }

    public void setEndOfList(boolean endOfList) {
        this.endOfList = endOfList;
    }

    @Override
    public void onLoading() {
        loadText.setVisibility(View.VISIBLE);
        if (endOfList) {
            loadText.setText(R.string.text_load_in_the_end);
        } else {
            loadText.setText(R.string.text_load_more);
        }

        loadIcon.setVisibility(View.GONE);
    }

    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
        // GONE hides the footer so that it also takes no space.
        if (footerVisible) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReset() {
        loadText.setVisibility(View.VISIBLE);
        if (endOfList) {
            loadText.setText(R.string.text_load_in_the_end);
        } else {
            loadText.setText(R.string.text_load_more);
        }

        loadIcon.setVisibility(View.GONE);
        // Both the rotation and the animation are reset, so the next pull starts from 0 degrees
        // with no spin left over.
        loadIcon.setRotation(0);
        loadIcon.clearAnimation();
    }

    /**
     * Changes only the text; endOfList stays set, so the next onLoading or onReset writes the end
     * text again if it is still true.
     */
    public void resetText() {
        loadText.setText(R.string.text_load_more);
    }
}
