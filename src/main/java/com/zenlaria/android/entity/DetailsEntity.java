/*
 * Describes one row of a details screen: which row kind it is (image, load more, recommend title,
 * recommend list or bottom) and whether the screen is a normal or a trailer page. Both kinds come
 * from the constructor, while the image URL and pid stay null and 0 until set.
 */
package com.zenlaria.android.entity;

import java.io.Serializable;

public class DetailsEntity implements Serializable {

    public static final int ITEM_TYPE_DETAILS_SHOW_IMAGE = 0X11;
    public static final int ITEM_TYPE_DETAILS_LOAD_MORE = 0X22;
    public static final int ITEM_TYPE_DETAILS_RECOMMEND_TITLE = 0X33;
    public static final int ITEM_TYPE_DETAILS_RECOMMEND_LIST = 0X44;
    public static final int ITEM_TYPE_DETAILS_RECOMMEND_BOTTOM = 0X55;

    public static final int DETAILS_TYPE_NORMAL = 0X66;
    /**
     * Shares the value 0X55 with ITEM_TYPE_DETAILS_RECOMMEND_BOTTOM, so it only makes sense when
     * read from mDetailsType, never from mItemType.
     */
    public static final int DETAILS_TYPE_TRAILER = 0X55;


    private int mPid;
    private String mImageUrl;
    private int mItemType;
    private int mDetailsType;

    public DetailsEntity(int mItemType, int mDetailsType) {
        this.mItemType = mItemType;
        this.mDetailsType = mDetailsType;
    }

    public int getDetailsType() {
        return mDetailsType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getItemType() {
        return mItemType;
    }

    public int getmPid() {
        return mPid;
    }

    public void setDetailsType(int mDetailsType) {
        this.mDetailsType = mDetailsType;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public void setmItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    public void setmPid(int mPid) {
        this.mPid = mPid;
    }

}
