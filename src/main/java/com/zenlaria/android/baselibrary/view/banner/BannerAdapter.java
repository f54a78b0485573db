/*
 * Banner page source: subclasses give a view per array index and the page count; getDescription is
 * optional and returns an empty string unless overridden.
 */
package com.zenlaria.android.baselibrary.view.banner;

import android.view.View;

public abstract class BannerAdapter {
    //获取指定位置的View对象

    /**
     * 获取position位置的图片
     *
     * @param position    数组的下标位置,千万不要用于ViewPage的position
     */
    public abstract View getView(int position, View convertView);

    //获取广告图片总数
    public abstract int getCount();

    /**
     * 可实现，可不实现

     * 获取描述信息，子类可重写
     */
    public String getDescription(int position) {
        return "";
    }
}
