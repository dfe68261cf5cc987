/*
 * Holds a list of categories, each with an int id, a title and an image, and offers getters only.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 热门分类, and the full category list.
 */
public class HotCategoryModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        private String title;

        private String image;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }
    }
}
