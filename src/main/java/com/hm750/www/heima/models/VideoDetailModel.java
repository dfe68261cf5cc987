/*
 * Holds the video detail reply: the video itself, its column and category, two ad beans and a list
 * of related items, each nested class matching one JSON object. When parsed by VolleyManager's
 * Gson, every private field is filled from the key of the same name. Any object or list missing
 * from the reply stays null, so callers check before use. Only lovenum, islove and subscriber have
 * setters, so those values can be changed on the held model after parsing.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 视频详情: the video, its column and category, the two ads and the more-videos list.
 */
public class VideoDetailModel extends NetBean {

    private DataBean data;

    private ColumnBean column;

    private CategoryBean category;

    // 片头广告
    private VideoAdBean video_ad;

    // 暂停广告
    private PauseAdBean pause_ad;

    /**
     * Null when the reply has no morelist key; an empty JSON array gives an empty list.
     */
    private List<MoreListBean> morelist;

    public DataBean getData() {
        return data;
    }

    public ColumnBean getColumn() {
        return column;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public VideoAdBean getVideo_ad() {
        return video_ad;
    }

    public PauseAdBean getPause_ad() {
        return pause_ad;
    }

    public List<MoreListBean> getMorelist() {
        return morelist;
    }

    public static class DataBean {

        private String title;

        private String date;

        private String video;

        private String image;

        /**
         * The field name is the JSON key, so its spelling must match the key the server sends.
         */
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

        public String getVideo() {
            return video;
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

        /**
         * Lets the like count be changed on this model without a new request; nothing here keeps
         * it in step with islove.
         */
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

        /**
         * Changes the subscription flag on this model only.
         */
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

    public static class VideoAdBean {

        private String url;

        private String linkurl;

        public String getUrl() {
            return url;
        }

        public String getLinkurl() {
            return linkurl;
        }
    }

    /**
     * Adds no fields, so pause_ad is read with the same url and linkurl keys as video_ad.
     */
    public static class PauseAdBean extends VideoAdBean {
    }

    public static class MoreListBean {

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
