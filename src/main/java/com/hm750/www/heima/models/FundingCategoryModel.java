/*
 * Holds the crowdfunding categories, each an int id and a title, with no setters.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 众筹分类.
 */
public class FundingCategoryModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
