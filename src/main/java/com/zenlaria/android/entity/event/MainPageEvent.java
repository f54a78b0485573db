/*
 * Holds a page index, an item index within that page, a filter flag and a goods type string. Until
 * they are set, the indices stay 0, the flag stays false and the goods type stays null.
 */
package com.zenlaria.android.entity.event;

public class MainPageEvent {
    private int mShowPageIndex;
    private int mShowPageItemIndex;
    private boolean mFilterData = false;
    private String goodsType;

    public String getGoodsType() {
        return goodsType;
    }

    public int getShowPageIndex() {
        return mShowPageIndex;
    }

    public int getShowPageItemIndex() {
        return mShowPageItemIndex;
    }

    public boolean isFilterData() {
        return mFilterData;
    }

    public void setFilterData(boolean filterData) {
        this.mFilterData = filterData;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public void setShowPageIndex(int showPageIndex) {
        this.mShowPageIndex = showPageIndex;
    }

    public void setShowPageItemIndex(int showPageItemIndex) {
        this.mShowPageItemIndex = showPageItemIndex;
    }
}
