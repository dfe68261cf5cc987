package com.hm750.www.heima.util;

import android.app.Activity;

import java.lang.reflect.Field;

public class ScreenLayoutHelper {


    /**
     * 初始化屏幕尺寸信息。会自动识别屏幕的方向，生成兼容数据
     *
     * @param activity activity instance
     */
    public static void initScreenInfo(Activity activity) {
        // The order matters. The status bar step reads screenHeight set by initScreenSize, and the
        // derived sizes use it too. An exception skips all later steps.
        try {
            initScreenSize(activity);
            initStatusBarHeight(activity);
            initDerivedSizes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕宽高，并根据方向初始化对应的变量
     *
     * @param activity activity instance
     */
    private static void initScreenSize(Activity activity) {
        int width = DeviceUtils.getScreenWidth(activity);
        int height = DeviceUtils.getScreenHeight(activity);
        // screenWidth always holds the shorter side and screenHeight the longer, whatever the
        // orientation.
        if (width > height) {
            // 横屏
            AppConfig.screenWidth = height;
            AppConfig.screenHeight = width;
        } else {
            // 竖屏
            AppConfig.screenWidth = width;
            AppConfig.screenHeight = height;
        }
        float density = DeviceUtils.getDensity(activity);
        AppConfig.ratio = density;
        float fd = DeviceUtils.getScaledDensity(activity);
        Logger.info("msgmsg", "w=" + width + "h=" + height + "d" + density + "fd" + fd);
    }

    /**
     * 初始化屏幕状态栏高度
     *
     * @param act
     */
    private static void initStatusBarHeight(Activity act) {
        int  statusBarHeight;
        try {
            // Reads the status bar dimension id by reflection on the internal R class. Any failure
            // yields 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = act.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            Logger.error("msgmsg", "状态栏获取高度错误");
            statusBarHeight = 0;
        }
        if (statusBarHeight > 0) {
            AppConfig.statusBarHeight = statusBarHeight;
        } else {
            statusBarHeight = 0;
        }
        //可用高度为屏幕高度减去状态栏高度
        int vh =  AppConfig.screenHeight;
        // availableHeight is set only when the longer side exceeds the status bar height. Otherwise it
        // keeps its earlier value.
        if (vh > 0 && vh > statusBarHeight) {
            AppConfig.availableHeight = vh - statusBarHeight;
        }
    }

    /**
     * 初始化各个依赖的变量
     */
    private static void initDerivedSizes() {
        // Multiplies before dividing so integer division loses less. For example, screenHeight 1920
        // gives 132*1920/2208 = 114.
        AppConfig.count = 132 * (AppConfig.screenHeight) / 2208;

    }


}
