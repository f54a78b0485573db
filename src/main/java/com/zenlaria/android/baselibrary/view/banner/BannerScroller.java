/*
 * Scroller that ignores the duration passed to startScroll and uses its own field instead, 600 ms
 * by default or whatever setDuration last set, so every scroll it runs takes that fixed time.
 */
package com.zenlaria.android.baselibrary.view.banner;

import android.content.Context;
import android.widget.Scroller;

/*
自定义滚动器的作用：就是设置ViewPage的自动轮播动画时间
 */
public class BannerScroller extends Scroller {
    private int duration = 600;         //图片翻动要花费的时间

    public BannerScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {    //利于修改duration
        this.duration = duration;
    }

    //彻底控制ViewPage自动轮播的动画时间，但并没有方法由于控制多少时间轮播一张图
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        //调用父类的方法，通过传递我们自己的duration
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
