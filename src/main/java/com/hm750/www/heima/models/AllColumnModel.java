/*
 * Holds the list of all columns, each with an int id, title, summary, image and the user's
 * subscription flag.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 所有栏目列表.
 */
public class AllColumnModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        private String title;

        private String summary;

        private String image;

        // 0 未订阅
        private int subscriber;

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

        public int getSubscriber() {
            return subscriber;
        }

        /**
         * The only setter in the class, so the subscription flag is the one value that can change
         * on a held item after parsing.
         */
        public void setSubscriber(int subscriber) {
            this.subscriber = subscriber;
        }
    }
}
