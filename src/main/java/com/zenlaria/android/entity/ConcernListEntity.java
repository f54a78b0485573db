/*
 * Holds one row of a list that mixes section titles, auction rows, an empty-state row and
 * recommendation rows, with itemType telling which kind it is. The constructor fixes the kind, and
 * every other field stays null or 0 until a setter fills it. The class is Serializable, and that
 * works for auctionListBean because AuctionListBean is Serializable too.
 */
package com.zenlaria.android.entity;

import java.io.Serializable;

public class ConcernListEntity implements Serializable {
    private String startTime;
    private String newAuctionTitle;
    private int pageIndex;
    private int count;
    private MainPageEntity.AuctionListBean auctionListBean;

    /**
     * Meant to hold one of the five ITEM_TYPE_ constants below. These numbers differ from
     * AuctionListBean's own item types, where 0x2 marks the concern title instead of 0x1.
     */
    private int itemType;
    public static final int ITEM_TYPE_CONCERN_TITLE = 0x1;
    public static final int ITEM_TYPE_CONCERN_LIST = 0x2;
    public static final int ITEM_TYPE_CONCERN_LIST_NO_DATA = 0x3;
    public static final int ITEM_TYPE_RECOMMEND_TITLE = 0x4;
    public static final int ITEM_TYPE_RECOMMEND_LIST = 0x5;

    public ConcernListEntity(int itemType) {
        this.itemType = itemType;
    }

    public MainPageEntity.AuctionListBean getAuctionListBean() {
        return auctionListBean;
    }

    public int getCount() {
        return count;
    }

    public int getItemType() {
        return itemType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getNewAuctionTitle() {
        return newAuctionTitle;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setNewAuctionTitle(String newAuctionTitle) {
        this.newAuctionTitle = newAuctionTitle;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setAuctionListBean(MainPageEntity.AuctionListBean auctionListBean) {
        this.auctionListBean = auctionListBean;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
