/*
 * Carries the content of a details dialog: a link, a parameter list shown either as text rows or
 * as images, and two lists of strings. basicParametersType picks the display mode by matching
 * TYPE_LIST_WORDS or TYPE_LIST_IMAGES. Each BasicParametersListBean supplies one row made of a
 * title, a content and a colour. The getters hand back the stored list objects themselves, so
 * changes made through them show up in this entity.
 */
package com.zenlaria.android.entity;

import java.util.List;

public class DetailsDialogEntity {

    private String url;
    private String basicParametersType;
    private List<BasicParametersListBean> basicParametersList;
    private List<String> goodsDetailPic;
    private List<String> carformalitie;

    public List<BasicParametersListBean> getBasicParametersList() {
        return basicParametersList;
    }

    public String getBasicParametersType() {
        return basicParametersType;
    }

    public List<String> getCarformalitie() {
        return carformalitie;
    }

    public List<String> getGoodsDetailPic() {
        return goodsDetailPic;
    }

    public String getUrl() {
        return url;
    }

    public void setBasicParametersList(List<BasicParametersListBean> basicParametersList) {
        this.basicParametersList = basicParametersList;
    }

    public void setBasicParametersType(String basicParametersType) {
        this.basicParametersType = basicParametersType;
    }

    public void setCarformalitie(List<String> carformalitie) {
        this.carformalitie = carformalitie;
    }

    public void setGoodsDetailPic(List<String> goodsDetailPic) {
        this.goodsDetailPic = goodsDetailPic;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * The type is a String, so compare it with equals: "1" means words and "2" means images.
     */
    public static final String TYPE_LIST_WORDS = "1";
    public static final String TYPE_LIST_IMAGES = "2";

    public static class BasicParametersListBean {
        /**
         * color : red
         * content : 20
         * title : 哈哈哈
         */

        private String color;
        private String content;
        private String title;
        /**
         * This is the value of color that selects the red font case. Compare with equals, since
         * null or any other string does not match.
         */
        public static final String FONT_COLOR_RED = "red";

        public String getColor() {
            return color;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
