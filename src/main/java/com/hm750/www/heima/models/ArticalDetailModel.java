/*
 * Carries an article detail response in three parts: the article, its column and its category.
 * Each nested bean adds nothing to the VideoDetailModel bean it extends, so all fields and getters
 * come from there.
 */
package com.hm750.www.heima.models;

/**
 * 文章详情: the article, its column and category.
 */
public class ArticalDetailModel extends NetBean {

    private DataBean data;

    private ColumnBean column;

    private CategoryBean category;

    public DataBean getData() {
        return data;
    }

    public ColumnBean getColumn() {
        return column;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public static class DataBean extends VideoDetailModel.DataBean {
    }

    public static class ColumnBean extends VideoDetailModel.ColumnBean {
    }

    public static class CategoryBean extends VideoDetailModel.CategoryBean {
    }
}
