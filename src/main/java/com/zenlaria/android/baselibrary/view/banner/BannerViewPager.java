package com.zenlaria.android.baselibrary.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zenlaria.android.baselibrary.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 可以无限左右滑动、自动轮播的 ViewPager
 * <p>
 * 页面数据来自 {@link BannerAdapter}：内部的 PagerAdapter 页数远大于图片数，第 position 页显示第
 * position % getCount() 张图片，所以 getCurrentItem() 和页面切换回调给出的都是页面下标，
 * 取模后才是图片下标。被移除的页面 View 会作为 convertView 再交给 BannerAdapter 复用。
 */
public class BannerViewPager extends ViewPager {
    private static final String TAG = BannerViewPager.class.getSimpleName();

    // 自动轮播的间隔
    private static final int ROLL_INTERVAL = 3500;
    // 自动轮播时翻一页的动画时长
    private static final int ROLL_SCROLL_DURATION = 600;
    // 手指滑动松开后翻页/回弹的动画时长
    private static final int TOUCH_SCROLL_DURATION = 300;
    // 无限轮播时虚拟页数的上限（页数太大时 ViewPager 的滚动坐标会溢出）
    private static final int MAX_VIRTUAL_PAGES = 10000;
    // 每个适配器缓存的可复用页面数
    private static final int MAX_CONVERT_VIEWS = 5;

    private BannerAdapter bannerAdapter;
    private BannerPagerAdapter pagerAdapter;
    // 图片数，setAdapter、startRoll 时从 BannerAdapter 读取
    private int realCount;
    // 内部 PagerAdapter 的页数
    private int virtualCount;

    private BannerScroller scroller;
    private View.OnClickListener itemClickListener;

    private final Handler rollHandler = new Handler(Looper.getMainLooper());
    // 调用过 startRoll，离开窗口后回来时继续轮播
    private boolean rollEnabled;
    private boolean attached;
    private boolean touching;
    private int scrollState = SCROLL_STATE_IDLE;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (!rollEnabled || touching) {
                return;
            }
            showNextPage();
            scheduleRoll();
        }
    };

    /**
     * 停在两端附近时，无动画地跳回中间显示同一张图片的页面，保证两个方向都能一直滑下去
     */
    private final Runnable recenterTask = new Runnable() {
        @Override
        public void run() {
            if (scrollState != SCROLL_STATE_IDLE || touching || realCount <= 1) {
                return;
            }
            int current = getCurrentItem();
            if (current < realCount || current >= virtualCount - realCount) {
                setCurrentItem(getStartPosition() + current % realCount, false);
            }
        }
    };

    // 页面点击，转给 setOnItemClickListener 设置的监听
    private final View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller(context);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    post(recenterTask);
                }
            }
        });
    }

    /**
     * 通过反射把 ViewPager 的 mScroller 换成 BannerScroller，控制翻页动画时长
     */
    private void installScroller(Context context) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            BannerScroller bannerScroller = new BannerScroller(context);
            bannerScroller.setDuration(ROLL_SCROLL_DURATION);
            field.set(this, bannerScroller);
            scroller = bannerScroller;
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            LogUtils.logError(TAG, "设置BannerScroller失败，使用ViewPager默认的滚动动画：" + e);
        }
    }

    /**
     * 设置轮播数据，显示第一张图片
     */
    public void setAdapter(BannerAdapter adapter) {
        rollHandler.removeCallbacks(rollTask);
        removeCallbacks(recenterTask);
        this.bannerAdapter = adapter;
        updateCounts();
        if (adapter == null) {
            pagerAdapter = null;
            super.setAdapter(null);
            return;
        }
        pagerAdapter = new BannerPagerAdapter();
        super.setAdapter(pagerAdapter);
        if (realCount > 1) {
            setCurrentItem(getStartPosition(), false);
        }
        if (rollEnabled) {
            scheduleRoll();
        }
    }

    /**
     * 开始自动轮播，每隔几秒翻到下一页；只有一张图片时不翻页。
     * 同时按 BannerAdapter 当前的数据刷新页面（数据被替换后再调用即可显示新的图片）。
     */
    public void startRoll() {
        rollEnabled = true;
        refreshPages();
        scheduleRoll();
    }

    /**
     * 页面点击监听，参数是被点击的页面 View
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    private void stopRoll() {
        rollHandler.removeCallbacks(rollTask);
    }

    private void scheduleRoll() {
        rollHandler.removeCallbacks(rollTask);
        if (rollEnabled && attached && !touching && realCount > 1) {
            rollHandler.postDelayed(rollTask, ROLL_INTERVAL);
        }
    }

    private void showNextPage() {
        if (realCount <= 1 || pagerAdapter == null || scrollState == SCROLL_STATE_DRAGGING) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= virtualCount) {
            setCurrentItem(getStartPosition() + next % realCount, false);
            return;
        }
        if (scroller != null) {
            scroller.setDuration(ROLL_SCROLL_DURATION);
        }
        setCurrentItem(next, true);
    }

    /**
     * 重新读取图片数并重建页面
     */
    private void refreshPages() {
        if (bannerAdapter == null || pagerAdapter == null) {
            return;
        }
        int oldRealCount = realCount;
        int oldItem = getCurrentItem();
        updateCounts();
        pagerAdapter.notifyDataSetChanged();
        if (realCount > 1 && realCount != oldRealCount) {
            int index = oldRealCount > 0 ? oldItem % oldRealCount : 0;
            setCurrentItem(getStartPosition() + index % realCount, false);
        }
    }

    private void updateCounts() {
        realCount = bannerAdapter == null ? 0 : Math.max(0, bannerAdapter.getCount());
        if (realCount <= 1) {
            virtualCount = realCount;
        } else {
            virtualCount = Math.max(1, MAX_VIRTUAL_PAGES / realCount) * realCount;
        }
    }

    /**
     * 中间位置附近、显示第一张图片的页面
     */
    private int getStartPosition() {
        if (realCount <= 1) {
            return 0;
        }
        int middle = virtualCount / 2;
        return middle - middle % realCount;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时暂停轮播，松开后重新计时
                touching = true;
                stopRoll();
                if (scroller != null) {
                    scroller.setDuration(TOUCH_SCROLL_DURATION);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                scheduleRoll();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleRoll();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        stopRoll();
        removeCallbacks(recenterTask);
        super.onDetachedFromWindow();
    }

    /*------------------------------- 内部适配器 --------------------------------*/
    private class BannerPagerAdapter extends PagerAdapter {
        // 被移除的页面，作为 convertView 复用（每个适配器单独一份，不会交给别的 BannerAdapter）
        private final List<View> convertViews = new ArrayList<>();

        @Override
        public int getCount() {
            return virtualCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = convertViews.isEmpty() ? null : convertViews.remove(convertViews.size() - 1);
            View view = bannerAdapter.getView(position % realCount, convertView);
            if (convertView != null && convertView != view) {
                recycle(convertView);
            }
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view.setOnClickListener(pageClickListener);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            recycle(view);
        }

        @Override
        public int getItemPosition(Object object) {
            // 只在刷新数据时 notifyDataSetChanged，所有页面都重新创建
            return POSITION_NONE;
        }

        private void recycle(View view) {
            if (convertViews.size() < MAX_CONVERT_VIEWS && !convertViews.contains(view)) {
                convertViews.add(view);
            }
        }
    }
}
