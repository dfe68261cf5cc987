/*
 * Holds the home page response: one data object with four lists, namely the carousel, crowdfunding
 * items, the recommended list and short videos. MoreListBean and VideoListBean add nothing to
 * FundingBean, so all three item lists share the same fields.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 首页数据: 轮播图, 众筹, 为你推荐, 短视频.
 */
public class HomeInfoModel extends NetBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ScollpicBean> scollpic;

        private List<FundingBean> fundingList;

        // 为你推荐
        private List<MoreListBean> scrollVideo;

        private List<VideoListBean> videoList;

        public List<ScollpicBean> getScollpic() {
            return scollpic;
        }

        public List<FundingBean> getFundingList() {
            return fundingList;
        }

        /**
         * scrollVideo holds MoreListBean items, the type that HomeInfoMixModel keeps in moreList.
         */
        public List<MoreListBean> getScrollVideo() {
            return scrollVideo;
        }

        public List<VideoListBean> getVideoList() {
            return videoList;
        }

        /**
         * A carousel entry; unlike the list items it has a title but no date.
         */
        public static class ScollpicBean {

            private int id;

            // video, article or funding
            private String type;

            private String image;

            private String title;

            public int getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class FundingBean {

            private int id;

            private String type;

            private String title;

            private String image;

            private String date;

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

            public String getDate() {
                return date;
            }
        }

        /**
         * Adds no fields; it exists so each list has its own element type.
         */
        public static class MoreListBean extends FundingBean {
        }

        public static class VideoListBean extends FundingBean {
        }
    }
}
