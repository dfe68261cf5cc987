/*
 * Formats durations and clock time, reads screen size, converts dp and checks the active network.
 * The only shared state is a static time formatter and a lazily cached ConnectivityManager.
 */
package com.hm750.www.heima.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具类
 *
 */
public class CommonUtils {


    /**
     * Splits milliseconds into hours, minutes and seconds, pads each value below 10 with a zero
     * and drops the hour field when it is zero. For example, 3,723,000 ms gives 01:02:03 and
     * 125,000 ms gives 02:05; leftover milliseconds are cut off.
     */
    public static String formatDuration(long ms) {
        String duration;
        long hour = ms / (1000 * 60 * 60);
        long min = (ms - hour * (1000 * 60 * 60)) / (1000 * 60);
        long sec = (ms - hour * (1000 * 60 * 60) - min * (1000 * 60)) / 1000;

        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String minStr = min < 10 ? "0" + min : min + "";
        String secStr = sec < 10 ? "0" + sec : sec + "";

        if (hour > 0) {
            duration = hourStr + ":" + minStr + ":" + secStr;
        } else {
            duration = minStr + ":" + secStr;
        }

        return duration;
    }

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    public static int getScreenWidth(Activity activity) {
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    public static int getScreenHeight(Activity activity) {
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * dp转px
     *
     * @param context 上下文对象
     * @param dpValue dp数值
     * @return
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shared by every getCurrentTime call; SimpleDateFormat keeps internal state, so calls from
     * several threads need outside synchronisation.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getCurrentTime() {
        return timeFormat.format(new Date());
    }

    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(
            Context mContext) {
        // Cached from the first context passed in and reused for all later calls.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        }
        return connectivityManager;
    }

    public static boolean isNetworkAvailable(Context mContext) {

        // False when there is no context or no active network.
        if (mContext != null) {
            NetworkInfo info = getConnectivityManager(mContext).getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }


    /**
     * 是否是数据网络连接
     *
     * @param
     * @return 如果数据网络已连接则返回true,否则返回false
     */
    public static boolean isMobileNetwork(Context mContext) {

        if (mContext != null) {
            NetworkInfo info = getConnectivityManager(mContext).getActiveNetworkInfo();
            if (info != null) {
                return info.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return false;
    }

}
