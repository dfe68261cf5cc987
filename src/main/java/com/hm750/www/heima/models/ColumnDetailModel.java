/*
 * Holds a column or category page: a header with title, summary, image, share link and
 * subscription flag, plus the list of items under it. column_data and category_data use the same
 * class, so code that draws the header can take either one.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 栏目或分类详情: the header (column_data or category_data, one shape) and its contents.
 */
public class ColumnDetailModel extends NetBean {

    private ColumnDataBean column_data;

    private ColumnDataBean category_data;

    private List<DataBean> data;

    public ColumnDataBean getColumn_data() {
        return column_data;
    }

    public ColumnDataBean getCategory_data() {
        return category_data;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class ColumnDataBean {

        private String title;

        private String summary;

        private String image;

        private String sharelink;

        // 0 未订阅
        private int subscriber;

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getImage() {
            return image;
        }

        public String getSharelink() {
            return sharelink;
        }

        public int getSubscriber() {
            return subscriber;
        }
    }

    /**
     * One content item; its type String sits next to the id, so the id alone does not say what
     * kind of content it is.
     */
    public static class DataBean {

        private int id;

        private String type;

        private String title;

        private String image;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }
    }
}
