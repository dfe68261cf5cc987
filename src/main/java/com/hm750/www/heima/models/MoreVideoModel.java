/*
 * Holds a content list; each item is an int id, a type String naming video, article or funding, a
 * title and an image.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 内容列表 (视频干货, 我喜欢的, 搜索结果).
 */
public class MoreVideoModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        // video, article or funding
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
