/*
 * Data holder for the filter-options response: a list of ListBean items exposed through getters
 * only. A field an item does not carry keeps its Java default, 0 for ints and null for strings.
 */
package com.zenlaria.android.entity;

import java.util.List;

/**
 * 筛选条件（时间、所在地、品牌、类型）接口返回的数据；每一项带有对应的车辆数量
 */
public class FilterRequestEntity {

    /**
     * Null until filled; getList returns it as is, without copying.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一个筛选项；不同的筛选类型只会用到其中一部分字段：
     * 时间用 daystr/mid，所在地用 city，品牌用 carBrand/name，类型用 goodsType
     */
    public static class ListBean {

        private int count;
        private String daystr;
        private int mid;
        private String city;
        private int carBrand;
        private String name;
        private String goodsType;

        public int getCount() {
            return count;
        }

        public String getDaystr() {
            return daystr;
        }

        public int getMid() {
            return mid;
        }

        public String getCity() {
            return city;
        }

        public int getCarBrand() {
            return carBrand;
        }

        public String getName() {
            return name;
        }

        public String getGoodsType() {
            return goodsType;
        }
    }
}
