package com.hm750.www.heima.models;

/**
 * 版本信息: the download url, and imposed_update 1 for a forced update.
 */
public class VersionModel extends NetBean {

    private String url;

    private int imposed_update;

    public String getUrl() {
        return url;
    }

    public int getImposed_update() {
        return imposed_update;
    }
}
