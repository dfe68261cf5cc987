/*
 * Loads remote images into ImageView instances through Glide's older builder API. buildImageUrl
 * first completes relative paths and appends a width-based resize query. The load methods differ
 * in crop mode, circle transform, disk caching and placeholder image.
 */
package com.hm750.www.heima.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hm750.www.heima.R;

import java.io.File;

public class ImageLoader2 {

    public static void loadCircleAvatar(Context con, String url, ImageView into, int width) {
        url = buildImageUrl(url, width);
        // Set on the shared Glide instance, not just this request, so it lowers memory use for
        // every later load until it is changed again.
        Glide.get(con).setMemoryCategory(MemoryCategory.LOW);
        Glide.with(con).load(url).crossFade()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .transform(new CircleTransformation(con))
                .placeholder(R.drawable.morentouxiang)
                .error(R.drawable.morentouxiang).into(into);
    }

    /**
     * Skips the disk cache, so each call fetches the image again and a new image behind the same
     * URL shows on the next load.
     */
    public static void loadAvatarNoCache(Context con, String url, ImageView into, int width) {
        url = buildImageUrl(url, width);
        Glide.with(con).load(url).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .transform(new CircleTransformation(con))
                .placeholder(R.drawable.morentouxiang)
                .error(R.drawable.morentouxiang).into(into);
    }


    public static void loadCenterCropImage(Context con, String url, ImageView into, int width) {
        url = buildImageUrl(url, width);
        Glide.with(con).load(url).crossFade()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.morentouxiang)
                .error(R.drawable.morentouxiang)
                .into(into);
    }

    /**
     * resId serves as both the placeholder and the error image, and the cross-fade lasts 500 ms.
     */
    public static void loadImage(Context con, String url, ImageView into, int width, int resId) {
        url = buildImageUrl(url, width);
        Logger.error("msgmsg", "url" + url);
        Glide.with(con).load(url)
                .centerCrop()
                .crossFade(500)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(resId)
                .error(resId).into(into);
    }

    /**
     * No disk cache strategy is set here, so Glide's default applies.
     */
    public static void loadCircleImage(Context con, String url, ImageView into, int width, int resId) {
        url = buildImageUrl(url, width);
        Glide.with(con).load(url)
                .crossFade()
                .centerCrop()
                .transform(new CircleTransformation(con))
                .placeholder(resId)
                .error(resId).into(into);
    }


    public static void loadGif(Context con, String url, ImageView into) {
        Log.e("msgmsg", "url" + url);
        // Treats url as a local file path, not a web address, and does not pass it through
        // buildImageUrl.
        Glide.with(con).load(new File(url))
                .asGif().diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(into);
    }

    //补全http前缀，非微信/新浪图片加oss尺寸后缀
    public static String buildImageUrl(String url, int width) {
        // Null or empty input comes back unchanged, as do URLs from the two excluded avatar hosts.
        // Any other URL gets the host prefix when it has no scheme, then the resize-and-PNG query.
        // For example, "a.jpg" with width 300 ends in
        // "a.jpg?x-oss-process=image/resize,w_300/format,png".
        if (!TextUtils.isEmpty(url)) {
            String sizeTrans = "";
            if (url.startsWith("http://wx.qlogo.cn") || url.contains("sinaimg")) {

            } else {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://cdn.sampleapp.example/" + url;
                }

                // With no width given, it uses half the shorter screen side, then 200. For
                // example, screenWidth 1080 gives w_540.
                if (width <= 0) {
                    width = AppConfig.screenWidth / 2;
                    if (width <= 0) {
                        width = 200;
                    }
                }
                sizeTrans = "?x-oss-process=image/resize,w_" + width + "/format,png";

            }
            url += sizeTrans;
        }

        return url;
    }


}
