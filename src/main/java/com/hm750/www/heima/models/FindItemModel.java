/*
 * Holds one page of crowdfunding list items with a more flag for paging. Each item has an id, the
 * creator's name and avatar, image, title, summary, and progress, amount and days left.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 众筹列表 (发现页分类, 我发起或支持的众筹). more != 0 means another page exists.
 */
public class FindItemModel extends NetBean {

    private int more;

    private List<DataBean> data;

    public int getMore() {
        return more;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        private String username;

        private String headimg;

        private String image;

        private String title;

        private String summry;

        // 进度
        private double rate;

        // 认筹额
        private int amount;

        // 剩余天数
        private int remaining;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getSummry() {
            return summry;
        }

        /**
         * rate is a double while amount and remaining are ints, so progress can carry a fraction.
         */
        public double getRate() {
            return rate;
        }

        public int getAmount() {
            return amount;
        }

        public int getRemaining() {
            return remaining;
        }
    }
}
