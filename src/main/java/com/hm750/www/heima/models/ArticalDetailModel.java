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

    public static class DataBean {

        private String title;

        private String date;

        private String image;

        private String summry;

        private String content_url;

        private int commentnum;

        private int lovenum;

        private int readnum;

        // 0 未点赞
        private int islove;

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getImage() {
            return image;
        }

        public String getSummry() {
            return summry;
        }

        public String getContent_url() {
            return content_url;
        }

        public int getCommentnum() {
            return commentnum;
        }

        public int getLovenum() {
            return lovenum;
        }

        public void setLovenum(int lovenum) {
            this.lovenum = lovenum;
        }

        public int getReadnum() {
            return readnum;
        }

        public int getIslove() {
            return islove;
        }

        public void setIslove(int islove) {
            this.islove = islove;
        }
    }

    public static class ColumnBean {

        private int id;

        private String title;

        private String image;

        // 1 已订阅
        private int subscriber;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public int getSubscriber() {
            return subscriber;
        }

        public void setSubscriber(int subscriber) {
            this.subscriber = subscriber;
        }
    }

    public static class CategoryBean {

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
