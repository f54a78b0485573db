/*
 * ViewPager with an effectively endless page count: BannerPagerAdapter reports Integer.MAX_VALUE
 * pages when the BannerAdapter has any items and reuses removed page views. After startRoll, a
 * self-reposting task turns one page every ROLL_INTERVAL milliseconds, stops on detach and resumes
 * on reattach.
 */
package com.zenlaria.android.baselibrary.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenlaria.android.baselibrary.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 可以无限滑动、自动轮播的 ViewPager：第 position 页显示 BannerAdapter 的第 position % getCount() 张
 */
public class BannerViewPager extends ViewPager {
    private static final String TAG = BannerViewPager.class.getSimpleName();
    /**
     * Milliseconds between automatic page turns.
     */
    private static final int ROLL_INTERVAL = 3500;          // 自动轮播的间隔

    private BannerAdapter adapter;
    private View.OnClickListener itemClickListener;
    private List<View> convertViews = new ArrayList<>();    // 移除的页面，交给 getView 复用
    private boolean rolling;                                // startRoll 之后为 true，重新挂载时继续轮播

    private Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            // Moves on one page, then schedules itself again, so one post keeps rolling until
            // removed.
            setCurrentItem(getCurrentItem() + 1);
            postDelayed(this, ROLL_INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the reflection fails the error is logged and the default scroller stays.
        try {
            // 翻页的动画时长由 BannerScroller 决定
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new BannerScroller(context));
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        }
    }

    public void setAdapter(BannerAdapter adapter) {
        this.adapter = adapter;
        setAdapter(new BannerPagerAdapter());
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    // 开始自动轮播
    public void startRoll() {
        rolling = true;
        // Removing first keeps repeated startRoll calls from queuing parallel tasks that would
        // turn pages faster.
        removeCallbacks(rollTask);
        postDelayed(rollTask, ROLL_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rolling) {
            startRoll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the task while off screen; rolling stays true so reattaching resumes it.
        removeCallbacks(rollTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With 3 items, page 7 shows item 7 % 3 = 1; zero items gives zero pages, so the
            // modulo never divides by zero.
            return adapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the oldest view released by destroyItem, or passes null so the adapter
            // creates one.
            View convertView = convertViews.isEmpty() ? null : convertViews.remove(0);
            View view = adapter.getView(position % adapter.getCount(), convertView);
            // itemClickListener is read at click time, so a listener set later still applies.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            convertViews.add((View) object);
        }
    }
}
