/*
 * Holds one page of the main screen: a paging index and start time, a title and count for new
 * auctions, a banner list and a list of auction items. AuctionListBean carries one auction item
 * and also serves as a list row. Its itemType can mark a data row, an empty-state row or a concern
 * title, and noDataShowText holds the text for the empty case. AuctionListBean is Serializable so
 * it can be kept inside ConcernListEntity, while MainPageEntity and BannerListBean are not.
 */
package com.zenlaria.android.entity;

import java.io.Serializable;
import java.util.List;

public class MainPageEntity {
    /**
     * pageIndex : 0
     * startTime : 1534129080576
     */

    private int pageIndex;
    /**
     * Kept as a String here, although the sample shows a millisecond count;
     * AuctionListBean.actual_end_date, by contrast, is a long.
     */
    private String startTime;
    private String newAuctionTitle;
    /**
     * Stored separately from auctionList, and nothing here keeps it equal to that list's size.
     */
    private int count;
    private List<BannerListBean> bannerList;
    private List<AuctionListBean> auctionList;

    public String getNewAuctionTitle() {
        return newAuctionTitle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNewAuctionTitle(String newAuctionTitle) {
        this.newAuctionTitle = newAuctionTitle;
    }

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public List<AuctionListBean> getAuctionList() {
        return auctionList;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setBannerList(List<BannerListBean> bannerList) {
        this.bannerList = bannerList;
    }

    public void setAuctionList(List<AuctionListBean> auctionList) {
        this.auctionList = auctionList;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Pairs a banner image with the URL it links to; both start null.
     */
    public static class BannerListBean {

        private String bannerImage;
        private String bannerUrl;

        public String getBannerImage() {
            return bannerImage;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerImage(String bannerImage) {
            this.bannerImage = bannerImage;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }
    }

    public static class AuctionListBean implements Serializable {
        /**
         * bidcount : 1
         * city : 北京市
         * focus : 2
         * onset : 321
         * pictures : []
         * pid : 10012
         * pledge : 120
         * pname : 月子小花
         * province : 北京市
         * starttime : 1532936973000
         * goodsType : 0 普通  1 跟车
         * actual_end_date : 1534138267000
         */

        private int bidcount;
        private String city;
        // 1：关注 2：未关注
        private String focus;
        //起拍价 onset
        private double onset;
        private int pid;
        //保证金
        private int pledge;
        //拍品名称
        private String pname;
        private String province;
        //起拍时间
        private String starttime;
        //0 普通拍品  1 跟车拍品
        private String goodsType;
        //拍品结束时间
        private long actual_end_date;
        private List<String> pictures;
        private int msort;

        public static String TYPE_FOCUSED = "1";
        public static String TYPE_UNFOCUSED = "2";
        /**
         * Starts as ITEM_TYPE_SHOW_DATA, which is 0, because static fields are set when the class
         * loads, before any instance exists. setItemType changes it to the empty-state kind or the
         * title kind.
         */
        private int itemType = ITEM_TYPE_SHOW_DATA;
        //中间变量存储无数据时显示的字符串
        private String noDataShowText;

        public static int ITEM_TYPE_SHOW_DATA = 0x0;
        public static int ITEM_TYPE_NO_DATA = 0x1;
        /**
         * Here the concern title is 0x2, whereas ConcernListEntity uses 0x1 for its own concern
         * title, so the two sets of constants must not be mixed.
         */
        public static int ITEM_TYPE_CONCERN_TITLE = 0x2;

        public long getActual_end_date() {
            return actual_end_date;
        }

        public int getBidcount() {
            return bidcount;
        }

        public String getCity() {
            return city;
        }

        public String getFocus() {
            return focus;
        }

        public String getGoodsType() {
            return goodsType;
        }

        public int getItemType() {
            return itemType;
        }

        public int getMsort() {
            return msort;
        }

        public String getNoDataShowText() {
            return noDataShowText;
        }

        public double getOnset() {
            return onset;
        }

        public List<String> getPictures() {
            return pictures;
        }

        public int getPid() {
            return pid;
        }

        public int getPledge() {
            return pledge;
        }

        public String getPname() {
            return pname;
        }

        public String getProvince() {
            return province;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setActual_end_date(long actual_end_date) {
            this.actual_end_date = actual_end_date;
        }

        public void setBidcount(int bidcount) {
            this.bidcount = bidcount;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setFocus(String focus) {
            this.focus = focus;
        }

        public void setGoodsType(String goodsType) {
            this.goodsType = goodsType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setMsort(int msort) {
            this.msort = msort;
        }

        public void setNoDataShowText(String noDataShowText) {
            this.noDataShowText = noDataShowText;
        }

        public void setOnset(double onset) {
            this.onset = onset;
        }

        public void setPictures(List<String> pictures) {
            this.pictures = pictures;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setPledge(int pledge) {
            this.pledge = pledge;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }
    }
}
