/*
 * Builds a request URL by appending a path to a base address, which the "heima.api.base" system
 * property can replace.
 */
package com.hm750.www.heima.config;

public  class ApiUrl {
    private final static String BASE_HOST = "api.service.example";
    /**
     * 构建Url
     */
    public static String buildUrl(String name){
        return System.getProperty("heima.api.base", "https://" + BASE_HOST) + name;
    }
}
