/*
 * Static helpers that read the app's own version from the PackageManager and the device's display
 * metrics. The version methods look up this app's package name and fall back to an empty name or a
 * code of -1 if the lookup fails. The width and height methods fill a fresh DisplayMetrics from
 * the default display, through either the Activity's WindowManager or the WINDOW_SERVICE system
 * service. Density and scaled density come from the Context's resources.
 */
package com.hm750.www.heima.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * @Description: 应用程序版本工具类：用于获取手机的硬件信息
 */
public class DeviceUtils {

    /**
     * 获取当前应用程序的版本号
     */
    public static String getVersionName(Context context) {
        String pkName = context.getPackageName();
        String vName = "";
        try {
            vName = context.getPackageManager().getPackageInfo(pkName,
                    PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return vName;
    }

    /**
     * 获取当前应用程序的版本代码
     */
    public static int getVersionCode(Context context) {
        String pkName = context.getPackageName();
        int vCode = -1;
        try {
            vCode = context.getPackageManager().getPackageInfo(pkName,
                    PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return vCode;
    }

    /**
     * 获取手机的屏幕宽度
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Pixel values follow the current orientation, so width and height swap when the device
        // rotates.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 获取手机的屏幕高度
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * 获取手机的屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 获取手机的屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * 获取屏幕的密度
     */
    public static float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A density of 2.0 means 1 dp equals 2 px.
        return dm.density;
    }

    /**
     * 获取屏幕缩放后的密度
     */
    public static float getScaledDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Scaled density also applies the user's font size setting, so it can differ from density.
        return dm.scaledDensity;
    }
}
