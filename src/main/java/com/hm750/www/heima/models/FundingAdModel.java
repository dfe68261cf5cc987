/*
 * Holds the crowdfunding carousel list; each entry is an int id, a type String and an image, read
 * through getters only.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 众筹轮播图.
 */
public class FundingAdModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        // video, article or funding
        private String type;

        private String image;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getImage() {
            return image;
        }
    }
}
