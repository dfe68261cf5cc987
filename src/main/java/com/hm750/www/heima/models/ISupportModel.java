/*
 * Holds the support tiers of a crowdfunding project. Each tier has a title and content text, a
 * per-share amount with its type String, a backer cap with the count so far, and a rule text. All
 * values are read through getters only.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 众筹的支持项目 (档位).
 */
public class ISupportModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        private String title;

        private String content;

        // 每份的金额, 0 为无偿支持
        private int amount;

        private String amount_type;

        // 限额人数, 0 为不限
        private int pq;

        // 已支持人数
        private int hasnum;

        private String rule;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getAmount() {
            return amount;
        }

        public String getAmount_type() {
            return amount_type;
        }

        /**
         * Read together with getHasnum to compare backers so far against the cap.
         */
        public int getPq() {
            return pq;
        }

        public int getHasnum() {
            return hasnum;
        }

        public String getRule() {
            return rule;
        }
    }
}
