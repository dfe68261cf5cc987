/*
 * Holds process-wide settings and UI helpers as static members. These include screen metrics, push
 * preferences, flags that screens read and write, and a cached list of funding categories. Small
 * helpers set push hours, fill a title bar, default empty strings, scale values proportionally and
 * prefix relative URLs. The fields have no synchronization or persistence; they last as long as
 * the process and hold whatever was last assigned.
 */
package com.hm750.www.heima.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hm750.www.heima.BaseApplication;
import com.hm750.www.heima.models.FundingCategoryModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppConfig {

    public static int count;
    /** 屏幕宽度（短边，px），由 ScreenLayoutHelper.initScreenInfo 在第一个界面创建时设置 */
    public static int screenWidth;
    /** 屏幕高度（长边，px），同上 */
    public static int screenHeight;
    public static int timeout;
    public static float ratio;
    public static int statusBarHeight;
    public static String registrationID;
    public static String currentTab;
    public static boolean pushEnabled = true;
    public static boolean soundEnabled = true;
    public static int availableHeight;
    public static boolean videoAdClicked;
    public static boolean isPlay;
    /** MainActivity 存活标记（MyReceiver 据此决定打开详情页还是启动页） */
    public static boolean mainActivityAlive;
    /** 微信登录返回的授权 code，LoginActivity.onResume 读取后清空 */
    public static String wxAuthCode;

    //jPush
    public static void setJPushTime() {
        try {
            // Days 0 to 6 cover the whole week, and pushes are allowed from hour 9 to hour 23 on
            // each day.
            Set<Integer> days = new HashSet<>();
            days.add(0);
            days.add(1);
            days.add(2);
            days.add(3);
            days.add(4);
            days.add(5);
            days.add(6);
            JPushInterface.setPushTime(BaseApplication.appContext, days, 9, 23);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the five views shows its text or icon, or is made INVISIBLE when the text is empty
     * or the resource is 0, so it keeps its space in the layout. If any view is null, an exception
     * is thrown and caught before any view changes, and the stack trace is printed.
     */
    public static void bindViews(TextView backText, String backTitle, ImageView backIcon,
                                 int backIconRes, TextView titleText, String title, TextView nextText, String nextTitle, ImageView
                                         nextIcon, int nextIconRes) {
        try {
            if (backText == null || titleText == null || nextText == null || backIcon == null || nextIcon ==
                    null) {
                throw new Exception("view is null");
            }

            if (!TextUtils.isEmpty(backTitle)) {
                backText.setVisibility(View.VISIBLE);
                backText.setText(backTitle);
            } else {
                backText.setVisibility(View.INVISIBLE);
            }

            if (backIconRes != 0) {
                backIcon.setVisibility(View.VISIBLE);
                backIcon.setImageResource(backIconRes);
            } else {
                backIcon.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(nextTitle)) {
                nextText.setVisibility(View.VISIBLE);
                nextText.setText(nextTitle);
            } else {
                nextText.setVisibility(View.INVISIBLE);
            }

            if (nextIconRes != 0) {
                nextIcon.setVisibility(View.VISIBLE);
                nextIcon.setImageResource(nextIconRes);
            } else {
                nextIcon.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(title)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
            } else {
                titleText.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String defaultIfEmpty(String s, String def) {
        // An empty default becomes a single space, so the result is never empty. For example, ("",
        // null) gives " ", ("", "b") gives "b" and ("a", "b") gives "a".
        if (TextUtils.isEmpty(def)) {
            def = " ";
        }
        if (TextUtils.isEmpty(s)) {
            return def;
        }
        return s;
    }

    public static float proportion(float value, float original, float converted) {
        // Scales value by converted / original; for example, (30, 360, 1080) gives 90. An original
        // of 0 yields Infinity or NaN, since this is float division.
        return (value / original) * converted;
    }

    /**
     * Null until setFundingCategories is called; stores the list reference it is given.
     */
    private static List<FundingCategoryModel.DataBean> fundingCategories;

    public static void setFundingCategories(List<FundingCategoryModel.DataBean> categories) {
        fundingCategories = categories;
    }

    public static List<FundingCategoryModel.DataBean> getFundingCategories() {
        return fundingCategories;
    }

    /**
     * 给非 http:// 开头的url地址添加CDN前缀
     */
    public static String addCdnPrefix(String oldRouteUrl) {
        if (TextUtils.isEmpty(oldRouteUrl)) return oldRouteUrl;
        if (!oldRouteUrl.startsWith("http://")) {
            return "http://cdn.media-site.example/" + oldRouteUrl;
        }
        return oldRouteUrl;
    }

}
