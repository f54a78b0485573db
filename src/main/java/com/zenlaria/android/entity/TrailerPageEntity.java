/*
 * Holds one page of trailer goods: a page index and a list of goods, each with a city, a name, a
 * top picture and further pictures. GoodsListBean also serves as a list row, where itemType marks
 * either a data row or an empty-state row.
 */
package com.zenlaria.android.entity;

import java.util.List;

public class TrailerPageEntity {

    /**
     * pageIndex : 2
     */

    private int pageIndex;
    private List<GoodsListBean> goodsList;

    public List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setGoodsList(List<GoodsListBean> goodsList) {
        this.goodsList = goodsList;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public static class GoodsListBean {
        /**
         * city : 重庆市
         * name : 啧啧啧11
         */

        private String city;
        private String name;
        private String pictureTop;
        private List<String> pictures;

        public static final int ITEM_TYPE_LIST_DATA = 0X0;
        public static final int ITEM_TYPE_NO_DATA = 0X1;
        /**
         * Every constructor call overwrites this default, because the only constructor assigns
         * itemType after this initializer runs. For example, new GoodsListBean(ITEM_TYPE_NO_DATA)
         * ends with itemType 0X1.
         */
        private int itemType = ITEM_TYPE_LIST_DATA;

        /**
         * There is no no-argument constructor, so every caller must choose the row kind up front.
         */
        public GoodsListBean(int itemType) {
            this.itemType = itemType;
        }

        public String getCity() {
            return city;
        }

        public int getItemType() {
            return itemType;
        }

        public String getName() {
            return name;
        }

        public String getPictureTop() {
            return pictureTop;
        }

        public List<String> getPictures() {
            return pictures;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPictureTop(String pictureTop) {
            this.pictureTop = pictureTop;
        }

        public void setPictures(List<String> pictures) {
            this.pictures = pictures;
        }
    }
}
