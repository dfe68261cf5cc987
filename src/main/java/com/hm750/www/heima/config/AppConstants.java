/*
 * Holds mutable static strings shared by the app: the key for the update address, the app name,
 * and the source file name.
 */
package com.hm750.www.heima.config;

public class AppConstants {
    /** 更新地址的键 */
    public static String downUpdateUrlKey = "down_update_url";

    public static String appName = "demoapp";
    /** 源文件名称 */
    public static String sourceFileName = "souce.json";
}
