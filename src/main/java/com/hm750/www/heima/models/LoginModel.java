/*
 * Holds a login or user-info response. The token and the count of updated subscribed columns sit
 * at the top level, and the user profile sits under data. The profile has no setters, and even
 * gender and the three birth date parts come back as text, so any numeric use needs parsing by the
 * reader.
 */
package com.hm750.www.heima.models;

/**
 * 登录和用户信息. token and update_num sit beside data, not in it.
 * The user fields are Strings, since UserSession stores them in preferences.
 */
public class LoginModel extends NetBean {

    /**
     * Kept beside data rather than in the profile, so it is read from the response object itself.
     */
    private String token;

    // 订阅的栏目有更新的数量
    private int update_num;

    private DataBean data;

    public String getToken() {
        return token;
    }

    /**
     * An int, unlike every profile field.
     */
    public int getUpdate_num() {
        return update_num;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String guid;

        private String username;

        private String gender;

        private String headimg;

        private String description;

        private String phone;

        private String wechar_account;

        private String weibo_account;

        private String country;

        private String province;

        private String city;

        /**
         * The birth date is split into day, month and year, each its own String.
         */
        private String birth_day;

        private String birth_month;

        private String birth_year;

        public String getGuid() {
            return guid;
        }

        public String getUsername() {
            return username;
        }

        public String getGender() {
            return gender;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getDescription() {
            return description;
        }

        public String getPhone() {
            return phone;
        }

        public String getWechar_account() {
            return wechar_account;
        }

        public String getWeibo_account() {
            return weibo_account;
        }

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getBirth_day() {
            return birth_day;
        }

        public String getBirth_month() {
            return birth_month;
        }

        public String getBirth_year() {
            return birth_year;
        }
    }
}
