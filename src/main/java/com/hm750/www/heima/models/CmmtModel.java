/*
 * Holds a list of comments. Each comment has an author id, name, avatar, text and creation time,
 * plus the optional reply target, all as Strings with getters only.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 评论列表. target_userid and target_username are set when the comment replies to someone.
 */
public class CmmtModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String userid;

        private String username;

        private String headimg;

        private String content;

        private String created;

        private String target_userid;

        private String target_username;

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getContent() {
            return content;
        }

        /**
         * Returned as the raw String; no date parsing happens here.
         */
        public String getCreated() {
            return created;
        }

        public String getTarget_userid() {
            return target_userid;
        }

        public String getTarget_username() {
            return target_username;
        }
    }
}
