package com.hm750.www.heima.models;

/**
 * 开屏广告: url is the background image (UserSession.setSplashAdBg), linkurl the page it opens
 * (UserSession.setSplashAdLink); named like the video ads.
 */
public class SplashADModel extends NetBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String url;

        private String linkurl;

        public String getUrl() {
            return url;
        }

        public String getLinkurl() {
            return linkurl;
        }
    }
}
