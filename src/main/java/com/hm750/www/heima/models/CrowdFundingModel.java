/*
 * Holds a crowdfunding project's detail. It has the creator, title, image, summary and video URL,
 * three page links, comment and like counts, progress figures and a backer count. It also holds
 * two ads shown with the video, and both ad types reuse the fields of
 * VideoDetailModel.VideoAdBean. Only the like count and the like flag have setters, so those two
 * can change on the held object while every other field is read-only.
 */
package com.hm750.www.heima.models;

/**
 * 众筹详情: the project and the two ads of its video.
 */
public class CrowdFundingModel extends NetBean {

    private DataBean data;

    // 片头广告
    private VideoAdBean video_ad;

    // 暂停广告
    private PauseAdBean pause_ad;

    public DataBean getData() {
        return data;
    }

    public VideoAdBean getVideo_ad() {
        return video_ad;
    }

    public PauseAdBean getPause_ad() {
        return pause_ad;
    }

    public static class DataBean {

        private String username;

        private String headimg;

        private String date;

        private String title;

        private String image;

        private String summry;

        private String video;

        /**
         * content_url, introduce_url and update_log_rul are page links held as plain Strings.
         */
        private String content_url;

        private String introduce_url;

        private String update_log_rul;

        private int commentnum;

        private int lovenum;

        // 0 未点赞
        private int islove;

        // 进度
        private double rate;

        // 额度
        private int amount;

        // 剩余天数
        private int remaining;

        /**
         * Number of backers, kept apart from amount and rate.
         */
        private int funder_num;

        public String getUsername() {
            return username;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getDate() {
            return date;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getSummry() {
            return summry;
        }

        public String getVideo() {
            return video;
        }

        public String getContent_url() {
            return content_url;
        }

        public String getIntroduce_url() {
            return introduce_url;
        }

        public String getUpdate_log_rul() {
            return update_log_rul;
        }

        public int getCommentnum() {
            return commentnum;
        }

        public int getLovenum() {
            return lovenum;
        }

        /**
         * One of the only two setters; together with setIslove it lets the like state change
         * without a fresh detail response.
         */
        public void setLovenum(int lovenum) {
            this.lovenum = lovenum;
        }

        public int getIslove() {
            return islove;
        }

        public void setIslove(int islove) {
            this.islove = islove;
        }

        public double getRate() {
            return rate;
        }

        public int getAmount() {
            return amount;
        }

        public int getRemaining() {
            return remaining;
        }

        public int getFunder_num() {
            return funder_num;
        }
    }

    public static class VideoAdBean extends VideoDetailModel.VideoAdBean {
    }

    /**
     * The pause ad has the same fields as the pre-roll ad, so it also extends
     * VideoDetailModel.VideoAdBean.
     */
    public static class PauseAdBean extends VideoDetailModel.VideoAdBean {
    }
}
