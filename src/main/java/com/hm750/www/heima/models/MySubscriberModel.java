/*
 * Holds the user's subscribed columns, each with an int id, title, summary, image and an update
 * count.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 我的订阅.
 */
public class MySubscriberModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        private String title;

        private String summary;

        private String image;

        // 栏目更新的数量
        private int update_num;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getImage() {
            return image;
        }

        public int getUpdate_num() {
            return update_num;
        }

        /**
         * The one setter, so the update count can change on a held item after parsing.
         */
        public void setUpdate_num(int update_num) {
            this.update_num = update_num;
        }
    }
}
