/*
 * Models one filter option that can hold its own list of child options, forming a tree; a Builder
 * gathers the values and build() hands them to the constructor. Checked state and count stay
 * mutable after building, so a screen can toggle and tally items in place. The hasDetailsList flag
 * is stored apart from the list and is never derived from it.
 */
package com.zenlaria.android.framelibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 筛选项Item数据
 */
public class FilterItem implements Serializable {

    /**
     * 筛选项名称
     */
    private String itemName;

    /**
     * 筛选项显示在编辑栏名称
     */
    private String mShowTitleName;

    /**
     * 是否选中
     */
    private boolean isChecked;

    /**
     * 筛选项选项列表
     */
    private List<FilterItem> detailsList;

    /**
     * 是否有筛选项选项列表
     */
    private boolean hasDetailsList;

    /**
     * 筛选项标记
     */
    private String mFilterCondition;

    /**
     * 筛选项数量
     */
    private int mCount;


    /**
     * Takes every value by reference, so the list given to the Builder becomes this item's details
     * list without a copy.
     */
    public FilterItem(Builder builder) {
        this.itemName = builder.mItemName;
        this.mShowTitleName = builder.mShowTitleName;
        this.isChecked = builder.mIsChecked;
        this.detailsList = builder.mDetailsList;
        this.hasDetailsList = builder.mHasDetailsList;
        this.mFilterCondition = builder.mFilterCondition;
        this.mCount = builder.mCount;
    }

    public int getCount() {
        return mCount;
    }

    public List<FilterItem> getDetailsList() {
        return detailsList;
    }

    public String getFilterCondition() {
        return mFilterCondition;
    }

    public String getItemName() {
        return itemName;
    }

    public String getShowTitleName() {
        return mShowTitleName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Returns the stored flag only; an item with a non-empty list still reports false unless the
     * flag was set.
     */
    public boolean isHasDetailsList() {
        return hasDetailsList;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCount(int count) {
        mCount = count;
    }

    /**
     * Does not touch hasDetailsList; update both together when they must agree.
     */
    public void setDetailsList(List<FilterItem> detailsList) {
        this.detailsList = detailsList;
    }

    public void setFilterCondition(String filterCondition) {
        mFilterCondition = filterCondition;
    }

    public void setHasDetailsList(boolean hasDetailsList) {
        this.hasDetailsList = hasDetailsList;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setShowTitleName(String showTitleName) {
        mShowTitleName = showTitleName;
    }

    /**
     * Unset values default to unchecked, an empty list, no details flag, an empty condition, a
     * count of 0 and null names.
     */
    public static class Builder {

        /**
         * 筛选项名称
         */
        private String mItemName;

        /**
         * 筛选项显示在编辑栏名称
         */
        private String mShowTitleName;

        /**
         * 是否选中
         */
        private boolean mIsChecked = false;

        /**
         * 筛选项选项列表
         */
        private List<FilterItem> mDetailsList = new ArrayList<>();

        /**
         * 是否有筛选项选项列表
         */
        private boolean mHasDetailsList = false;

        /**
         * 筛选项标记
         */
        private String mFilterCondition = "";

        /**
         * 筛选项数量
         */
        private int mCount;

        public Builder() {
        }

        public FilterItem build() {
            // Each call makes a new item but passes the same list object, so two items built from
            // one Builder share one details list.
            return new FilterItem(this);
        }

        public Builder setChecked(boolean isChecked) {
            this.mIsChecked = isChecked;
            return this;
        }

        /**
         * Passing null leaves the built item with a null list instead of the empty default.
         */
        public Builder setDetailsList(List<FilterItem> detailsList) {
            this.mDetailsList = detailsList;
            return this;
        }

        public Builder setFilterCondition(String filterCondition) {
            this.mFilterCondition = filterCondition;
            return this;
        }

        public Builder setHasDetails(boolean hasDetailsList) {
            this.mHasDetailsList = hasDetailsList;
            return this;
        }

        public Builder setItemCount(int count) {
            this.mCount = count;
            return this;
        }

        public Builder setName(String name) {
            this.mItemName = name;
            return this;
        }

        public Builder setShowTitle(String showTitleName) {
            this.mShowTitleName = showTitleName;
            return this;
        }
    }
}
