/*
 * Draws the pull-to-refresh header. During the pull the text is hidden and the icon turns with the
 * pull progress; while refreshing the icon spins and a loading text shows; on reset the done text
 * is set and the icon is stopped and turned back to 0 degrees.
 */
package com.zenlaria.android.framelibrary.view.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh.RefreshView;
import com.zenlaria.android.framelibrary.R;

/**
 * 下拉刷新
 */
public class RefreshHeader extends RefreshView {
    private ImageView refreshIcon;
    private TextView refreshText;

    @Override
    public View createView(Context context, ViewGroup parent) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.view_refresh_header, parent, false);
        refreshIcon = headerView.findViewById(R.id.tv_refresh_icon);
        refreshText = headerView.findViewById(R.id.tv_refresh_text);

        return headerView;
    }

    @Override
    public void onStart() {
        refreshText.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(int progress, int max, int orientation) {
        refreshText.setVisibility(View.GONE);
        // Example: progress 30 of max 120 turns the icon 90 degrees, and a full pull turns it 360.
        float ratio = (float) progress/(float) max;
        refreshIcon.setRotation(ratio * 360.0f);
    }

    @Override
    public void onRefreshing() {
        refreshText.setVisibility(View.VISIBLE);
        refreshText.setText(R.string.text_loading);

        // Two turns per second, repeated until onReset clears the animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 720.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        refreshIcon.startAnimation(rotateAnimation);
    }

    @Override
    public void onReset() {
        // Visibility is not changed here, so the done text shows only if the text was already
        // visible, as it is after onRefreshing.
        refreshText.setText(R.string.text_load_done);
        refreshIcon.setRotation(0);
        refreshIcon.clearAnimation();
    }
}
