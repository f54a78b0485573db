/*
 * Holds one auction item's details: name, deposit, starting price, start, end and current times,
 * focus flag, images and a status code. auctionCode takes one of the three STATUS_CODE_ values for
 * not started, running and ended. The fields are plain storage with no checks, so a value such as
 * an endtime before starttime passes through unchanged.
 */
package com.zenlaria.android.entity;

import java.util.List;

public class DetailsRequestEntity {

    /**
     * pname : vb
     * pledge : 30
     * onset : 800
     * starttime : 1529579400000
     * endtime : 1530357000000
     * nowtime : 1529569332082
     * bidnb :
     * gid : 13
     * isFocus : false
     */

    private String pname;
    private int pledge;
    private int onset;
    private long starttime;
    private long endtime;
    private String image;
    /**
     * starttime, endtime and nowtime share one millisecond scale, so their differences give
     * durations. With the sample values, starttime minus nowtime is 1529579400000 - 1529569332082
     * = 10067918 ms, about 2.8 hours until the start.
     */
    private long nowtime;
    private String bidnb;
    private int gid;
    /**
     * Read with isIsFocus and written with setIsFocus; it is false when never set.
     */
    private boolean isFocus;
    private boolean iscarformalities;
    private List<String> images;
    private int auctionCode;

    /**
     * These three are the only status values named here, so an auctionCode outside 0 to 2 matches
     * none of them.
     */
    public static final int STATUS_CODE_WILL_START = 0;
    public static final int STATUS_CODE_DOING = 1;
    public static final int STATUS_CODE_END = 2;

    public int getAuctionCode() {
        return auctionCode;
    }

    public void setAuctionCode(int auctionCode) {
        this.auctionCode = auctionCode;
    }

    public String getPname() {
        return pname;
    }

    public int getPledge() {
        return pledge;
    }

    public int getOnset() {
        return onset;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getImage() {
        return image;
    }

    public long getNowtime() {
        return nowtime;
    }

    public String getBidnb() {
        return bidnb;
    }

    public int getGid() {
        return gid;
    }

    public boolean isIsFocus() {
        return isFocus;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setPledge(int pledge) {
        this.pledge = pledge;
    }

    public void setOnset(int onset) {
        this.onset = onset;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNowtime(long nowtime) {
        this.nowtime = nowtime;
    }

    public void setBidnb(String bidnb) {
        this.bidnb = bidnb;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }


    public boolean iscarformalities() {
        return iscarformalities;
    }

    public void setIscarformalities(boolean iscarformalities) {
        this.iscarformalities = iscarformalities;
    }
}
