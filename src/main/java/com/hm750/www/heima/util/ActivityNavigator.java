/*
 * Starts the app's screens by building an explicit Intent for a target Activity, attaching string,
 * int or boolean extras under fixed keys, and launching it. Every method follows the same shape:
 * extras are set first, then REQUEST_CODE picks the launch mode. A REQUEST_CODE of 0 means a plain
 * start, and any other value means start-for-result on the caller cast to Activity. The class
 * holds no state, so methods can be called in any order; the only coupling is that each receiving
 * screen must read back the exact key names written here. startDetailByType alone chooses its
 * target from a type string and can add task flags.
 */
package com.hm750.www.heima.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hm750.www.heima.activitys.AddressEditActivity;
import com.hm750.www.heima.activitys.AddressManagerActivity;
import com.hm750.www.heima.activitys.AllColumnActivity;
import com.hm750.www.heima.activitys.ArticalDetailActivity;
import com.hm750.www.heima.activitys.CmmtActivity;
import com.hm750.www.heima.activitys.ColumnDetailActivity;
import com.hm750.www.heima.activitys.ConfirmPaymentActivity;
import com.hm750.www.heima.activitys.CreateCrowdfundingActivity;
import com.hm750.www.heima.activitys.CrowdFundingDetailActivity;
import com.hm750.www.heima.activitys.EditMineInfoActivity;
import com.hm750.www.heima.activitys.EditTxtInfoActivity;
import com.hm750.www.heima.activitys.ISupportActivity;
import com.hm750.www.heima.activitys.LoginActivity;
import com.hm750.www.heima.activitys.LoginPhoneActivity;
import com.hm750.www.heima.activitys.MainActivity;
import com.hm750.www.heima.activitys.MineOrderActivity;
import com.hm750.www.heima.activitys.MineProjectActivity;
import com.hm750.www.heima.activitys.MoreCateActivity;
import com.hm750.www.heima.activitys.MoreVedioActivity;
import com.hm750.www.heima.activitys.MySubscriberActivity;
import com.hm750.www.heima.activitys.PayCompleteActivity;
import com.hm750.www.heima.activitys.SearchActivity;
import com.hm750.www.heima.activitys.SettingActivity;
import com.hm750.www.heima.activitys.TestWebActivity;
import com.hm750.www.heima.activitys.TailorPictureActivity;
import com.hm750.www.heima.activitys.ToShareActivity;
import com.hm750.www.heima.activitys.VedioDetailActivity;

/**
 * Holds only static helpers. A caller that passes a nonzero REQUEST_CODE must pass an Activity as
 * context, because otherwise the cast throws ClassCastException before anything starts. The result
 * then comes back to that Activity's onActivityResult with the same code.
 */
public class ActivityNavigator {

    public static void startMainActivity(Context context, String from, String vid, String type,
                                         String link, int REQUEST_CODE) {
        // All four values are written even when they are null, so the receiver reads null for any
        // argument passed as null rather than getting an error here.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("vid", vid);
        intent.putExtra("type", type);
        intent.putExtra("link", link);

        // Zero is reserved as the "no result wanted" value, so these helpers can never receive a
        // result under request code 0. For example, startMainActivity(ctx, "a", "7", "video",
        // null, 0) starts MainActivity directly, while the same call with 3 starts it for result
        // with code 3.
        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startLoginPhoneActivity(Context context, String from, int REQUEST_CODE) {
        // LoginPhoneActivity and LoginActivity receive the same single "from" extra, so only the
        // method the caller picks decides which login screen opens.
        Intent intent = new Intent(context, LoginPhoneActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startLoginActivity(Context context, String from, int REQUEST_CODE) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 我的 项目
    public static void startMineProjectActivity(Context context, String from, int REQUEST_CODE) {
        Intent intent = new Intent(context, MineProjectActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 我的 订单
    public static void startMineOrderActivity(Context context, String from, int REQUEST_CODE) {
        Intent intent = new Intent(context, MineOrderActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 我的 个人资料
    public static void startEditMineInfoActivity(Context context, String from, int REQUEST_CODE) {
        Intent intent = new Intent(context, EditMineInfoActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 我的 文字修改
    public static void startEditTxtInfoActivity(Context context, String from, boolean isEditName,
                                                int REQUEST_CODE) {
        Intent intent = new Intent(context, EditTxtInfoActivity.class);
        intent.putExtra("from", from);
        // isEditName is stored as a boolean extra, so the receiver must read it with
        // getBooleanExtra; reading that key as a string yields null.
        intent.putExtra("isEditName", isEditName);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 我的 个人头像裁剪
    public static void startTailorPictureActivity(Context context, String from, String picUrl,
                                                  int REQUEST_CODE) {
        Intent intent = new Intent(context, TailorPictureActivity.class);
        intent.putExtra("from", from);
        // picUrl is passed through as given, with no check here for null or empty.
        intent.putExtra("picUrl", picUrl);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 设置
    public static void startSettingActivity(Context context, String from, int REQUEST_CODE) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 视频详情
    public static void startVideoDetailActivity(Context context, String from, String vid,
                                                int REQUEST_CODE) {
        Intent intent = new Intent(context, VedioDetailActivity.class);
        intent.putExtra("from", from);
        // The item id goes under "vid", the same key that startDetailByType and
        // startArticleDetailActivity use, so a detail screen opened by any of these routes reads
        // its id from one place.
        intent.putExtra("vid", vid);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 文章详情
    public static void startArticleDetailActivity(Context context, String from, String vid,
                                                  int REQUEST_CODE) {
        Intent intent = new Intent(context, ArticalDetailActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("vid", vid);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 相关系统协议
    public static void startSystemUserProtocolActivity(Context context, String from, int userType,
                                                       String url, String title, int REQUEST_CODE) {
        // Key case matters here: "UserType" and "URL" are capitalised while "from" and "title" are
        // not, and the receiving web screen must read them with exactly this spelling.
        Intent intent = new Intent(context, TestWebActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("UserType", userType);
        intent.putExtra("URL", url);
        intent.putExtra("title", title);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 视频 视频列表
    public static void startMoreVideoActivity(Context context, String from, int userType,
                                              int REQUEST_CODE) {
        Intent intent = new Intent(context, MoreVedioActivity.class);
        intent.putExtra("from", from);
        // userType is stored as an int under "UserType", the same key and type that
        // startSystemUserProtocolActivity writes.
        intent.putExtra("UserType", userType);
        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    // 评论
    public static void startCommentActivity(Context context, String from, String type, String vid,
                                            int REQUEST_CODE) {
        Intent intent = new Intent(context, CmmtActivity.class);
        intent.putExtra("from", from);
        // type and vid are passed through unchanged and neither is checked here.
        intent.putExtra("type", type);
        intent.putExtra("vid", vid);
        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Chooses the target by exact, case-sensitive match: "funding" opens
     * CrowdFundingDetailActivity, "video" opens VedioDetailActivity and "article" opens
     * ArticalDetailActivity. TextUtils.equals accepts null, so a null or unknown type such as
     * "Video" leaves detail null, and the method returns without starting anything or signalling
     * it. Unlike the other helpers, it sets no "from" extra. For example, type "video" with vid
     * "42" opens VedioDetailActivity with "vid" set to "42".
     */
    public static void startDetailByType(Context context, String type, String vid, boolean newTask,
                                         int REQUEST_CODE) {
        Intent detail = null;
        if (TextUtils.equals("funding", type))
            detail = new Intent(context, CrowdFundingDetailActivity.class);
        else if (TextUtils.equals("video", type))
            detail = new Intent(context, VedioDetailActivity.class);
        else if (TextUtils.equals("article", type))
            detail = new Intent(context, ArticalDetailActivity.class);

        if (detail != null) {
            detail.putExtra("vid", vid);
            // Setting newTask adds FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TOP.
            // The first flag lets a non-Activity context start the screen. The second means that
            // if the target is already in the task, the activities above it are closed instead of
            // another copy being stacked.
            if (newTask)
                detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Even with newTask set, a nonzero REQUEST_CODE still casts context to Activity.
            if (REQUEST_CODE == 0)
                context.startActivity(detail);
            else
                ((Activity) context).startActivityForResult(detail, REQUEST_CODE);
        }
    }

    public static void startAllColumnActivity(Context context, String from, int REQUEST_CODE) {
        Intent intent = new Intent(context, AllColumnActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startMoreCategoryActivity(Context context, String from, int REQUEST_CODE) {
        Intent intent = new Intent(context, MoreCateActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startColumnDetailActivity(Context context, String from, int columnId,
                                                 boolean isCategory, int REQUEST_CODE) {
        Intent intent = new Intent(context, ColumnDetailActivity.class);
        intent.putExtra("from", from);
        // columnId is stored as an int under "column_id" and isCategory as a boolean, so the
        // receiver needs getIntExtra and getBooleanExtra with defaults for the case where the key
        // is absent.
        intent.putExtra("column_id", columnId);
        intent.putExtra("isCategory", isCategory);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startMySubscriberActivity(Context context, String from, int REQUEST_CODE) {
        Intent intent = new Intent(context, MySubscriberActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startCreateCrowdfundingActivity(Context context, String from,
                                                       int REQUEST_CODE) {
        Intent intent = new Intent(context, CreateCrowdfundingActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startCrowdfundingDetailActivity(Context context, String from, String vid,
                                                       int REQUEST_CODE) {
        Intent intent = new Intent(context, CrowdFundingDetailActivity.class);
        intent.putExtra("from", from);
        // Sets the same "vid" key that startDetailByType writes for "funding", so both routes give
        // CrowdFundingDetailActivity its id the same way.
        intent.putExtra("vid", vid);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startSupportActivity(Context context, String from, String vid, int lastday,
                                            int REQUEST_CODE) {
        Intent intent = new Intent(context, ISupportActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("vid", vid);
        // The parameter lastday is written under the key "lastDay" with a capital D, so the
        // receiver must use that spelling.
        intent.putExtra("lastDay", lastday);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startConfirmPaymentActivity(Context context, String from, String vid, String cid,
                                                   String tid, String title, int amount, int REQUEST_CODE) {
        Intent intent = new Intent(context, ConfirmPaymentActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("vid", vid);
        intent.putExtra("cid", cid);
        intent.putExtra("tid", tid);
        intent.putExtra("title", title);
        // amount is stored as an int while the ids and title are strings, so the receiver must
        // read each with the matching getter or it gets the default.
        intent.putExtra("amount", amount);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startAddressManagerActivity(Context context, String from, String vid,
                                                   int REQUEST_CODE) {
        Intent intent = new Intent(context, AddressManagerActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("vid", vid);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startAddressEditActivity(Context context, String from, int REQUEST_CODE) {
        // Unlike startAddressManagerActivity, this screen receives no "vid", only "from".
        Intent intent = new Intent(context, AddressEditActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startSearchActivity(Context context, String from, int REQUEST_CODE) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("from", from);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startPayCompleteActivity(Context context, String from, String tid,
                                                int REQUEST_CODE) {
        Intent intent = new Intent(context, PayCompleteActivity.class);
        intent.putExtra("from", from);
        // tid uses the same key name that startConfirmPaymentActivity writes, so both payment
        // screens read it as "tid".
        intent.putExtra("tid", tid);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startShareActivity(Context context, String from, String type, String id,
                                          String title, String desc, String shareImg,int REQUEST_CODE) {
        // This variant sets "type", "id", "title", "desc" and "shareImg" but no "photopath".
        // startSharePhotoActivity opens the same ToShareActivity with "photopath" and "id" but
        // none of the text extras, so the two calls differ only in which extras are present.
        Intent intent = new Intent(context, ToShareActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("desc", desc);
        intent.putExtra("title", title);
        intent.putExtra("shareImg", shareImg);

        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startSharePhotoActivity(Context context, String from,String photoPath ,String id,
                                          int REQUEST_CODE) {
        Intent intent = new Intent(context, ToShareActivity.class);
        intent.putExtra("from", from);
        // The key "photopath" is all lower case, unlike the photoPath parameter, and the receiver
        // must match that spelling.
        intent.putExtra("photopath", photoPath);
        intent.putExtra("id",id);
        if (REQUEST_CODE == 0)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }
}
