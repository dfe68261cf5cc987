/*
 * Acts as a short-lived screen that takes share details from its launching Intent and passes them
 * to either the Weibo SDK or the Tencent QQ SDK. onCreate registers both SDK clients, reads the
 * extras, and dispatches on the "from" extra to one of four share methods: a web page or a local
 * photo, sent to Weibo or to QQ/Qzone. Web page shares first download a cover image with Glide,
 * stamp a tag bitmap onto it, and build the message inside the Glide callback, so the send happens
 * after onCreate has returned. Weibo answers come back through onNewIntent, or through the Intent
 * of a recreated instance, into onResponse. QQ answers come back through onActivityResult into
 * qqListener, and both onResponse and every qqListener callback call finish.
 */
package com.hm750.www.heima.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.AppInstallUtil;
import com.hm750.www.heima.util.BitmapUtils;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.FileUtils;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Implements IWeiboHandler.Response so that weiboApi.handleWeiboResponse can deliver the Weibo
 * client's result to onResponse on this instance.
 */
public class ToShareActivity extends Activity implements IWeiboHandler.Response{

    private IWeiboShareAPI weiboApi;
    /**
     * Set to this in onCreate before any share method runs; the anonymous Glide targets and
     * Runnables use it for resources, the application context and as the host passed to the SDKs.
     */
    private Activity activity;
    private String photoPath;//本地图片路径
    private String shareType;//分享内容的类型（视频、文章、众筹）
    private String shareId;//分享 – 视频、文章、众筹id
    private String shareDesc;//分享 – 视频、文章、众筹描述
    private String shareImage;//分享 – 视频、文章、众筹 图片URL
    private String shareTitle;//分享 – 视频、文章、众筹 标题
    private String shareFrom;//分享渠道（微博、QQ、QQ空间）
    /**
     * Written by whichever Weibo path runs; both paths replace a null compression result with the
     * logo resource before attaching it to a message.
     */
    private Bitmap thumbBitmap;//分享的缩略图
    private Tencent tencentApi;
    /**
     * Filled in the QQ web-page path once the watermarked cover has been saved to the cache, then
     * read there as the image for QQ chat or Qzone.
     */
    private String imageLocalPath;//网络图片在本地的保存路径
    /**
     * Kept as a field so the Runnable posted with runOnUiThread reads the same Bundle that
     * showBitmap has just filled; a new Bundle is built for each download result.
     */
    private Bundle shareParams;

    /**
     * Registers the SDK clients, copies the share extras into fields, then picks one share path
     * from the "from" extra; a value matching none of the six branches starts no share.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate and setContentView, so the content view is
        // set up under the portrait request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_share);
        // Must be assigned before the share methods below, which reach resources and contexts
        // through this field.
        activity = this;

        // 创建微博 SDK 接口实例
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "");
        // 注册到微博客户端
        weiboApi.registerApp();
        // 创建腾讯互联实例
        if (tencentApi == null) {
            // tencentApi is null on a fresh instance, so this creates it once per activity
            // instance.
            tencentApi = Tencent.createInstance("", activity.getApplicationContext());
        }
        // A non-null bundle means this instance was recreated; the Intent it was started with is
        // handed to the Weibo SDK so any response carried there reaches onResponse.
        if (savedInstanceState != null) {
            // 处理微博返回的结果
            weiboApi.handleWeiboResponse(getIntent(), this);
        }
        // Any extra the caller omitted reads as null; photoPath is used only by the two photo
        // branches, while shareId also feeds the Qzone photo link.
        Intent intent = getIntent();
        shareFrom = intent.getStringExtra("from");
        shareType = intent.getStringExtra("type");
        shareId = intent.getStringExtra("id");
        shareDesc = intent.getStringExtra("desc");
        shareImage = intent.getStringExtra("shareImg");
        photoPath = intent.getStringExtra("photopath");
        shareTitle=intent.getStringExtra("title");

        if (CommonUtils2.isEqualOrBothEmpty(shareFrom, "share_weibo")) {
            // The Weibo branches check for the installed client here and, without it, show a toast
            // and finish at once; the QQ branches make the same check inside their share methods.
            if (weiboApi.isWeiboAppInstalled()) { // 判断是否安装微博客户端
                shareWebpageToWeibo(shareType, shareId, shareDesc, shareImage);
            }else{
                ToastUtil.show("");
                finish();
            }
        }else if(CommonUtils2.isEqualOrBothEmpty(shareFrom, "share_qq")){
            // true selects the QQ chat target and false the Qzone target in both QQ share methods.
            shareWebpageToQq(true, shareType, shareId, shareDesc, shareImage);
        }else if(CommonUtils2.isEqualOrBothEmpty(shareFrom, "share_qqzone")){
            shareWebpageToQq(false, shareType, shareId, shareDesc, shareImage);
        }else if(CommonUtils2.isEqualOrBothEmpty(shareFrom, "share_weibo_photo")){
            Logger.error("TAG","ToShareActivity share_weibo_photo");
            if (weiboApi.isWeiboAppInstalled()) { // 判断是否安装微博客户端
                shareImageToWeibo();
            }else{
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                finish();
            }
        }else if(CommonUtils2.isEqualOrBothEmpty(shareFrom, "share_qq_photo")){
            shareImageToQq(true, photoPath);
        }else if(CommonUtils2.isEqualOrBothEmpty(shareFrom, "share_qqzone_photo")){
            shareImageToQq(false, photoPath);
        }


    }

    /**
     * 分享网页到微博
     * @param type
     * @param id
     * @param desc
     * @param image
     */
    private void shareWebpageToWeibo(final String type, String id, final String desc, String image) {
        // Turns the id into the page URL, then downloads the cover asynchronously; the request to
        // Weibo is only sent from the Glide callback, so this method returns before anything is
        // shared.
        try {
            // A switch on a null String throws NullPointerException, which the catch below only
            // prints, so no request is sent for a null type.
            switch (type) {
                case "video"://跳转到视频详情 id video
                    id = "https://share.example/video.php?id=" + id;
                    break;
                case "artical"://跳转到文章详情 id artical
                    id = "https://share.example/article.php?id=" + id;
                    break;
                case "funding"://跳转到众筹详情
                    id = "https://share.example/funding.php?id=" + id;
                    break;
                // For "category" and "column" the id is left as passed and used as the URL itself;
                // e.g. type "video" with id "42" yields the video.php?id=42 page, while any
                // unlisted type shares the site root.
                case "category":

                    break;
                case "column":

                    break;
                default:
                    id = "https://share.example/";
                    break;
            }

            // The string Glide loads comes from ImageLoader2.buildImageUrl given the image
            // reference and 500.
            String imageLocal = ImageLoader2.buildImageUrl(image, 500);//分享的图片
            // Copied into a final local because the anonymous target can only capture effectively
            // final variables, and id is reassigned in the switch above.
            final String url = id;//跳转的网页
            //下载网络图片
            Glide.with(activity.getApplicationContext())
                    .load(imageLocal)
                    .asBitmap()
                    .into(new SimpleTarget() {

                        // The raw SimpleTarget hands the result over as an Object; asBitmap above
                        // is what makes the cast to Bitmap hold.
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            showBitmap((Bitmap) o, glideAnimation);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Passing null for the animation is harmless because showBitmap never
                            // reads that argument.
                            showBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_icon), null);//图片下载失败时用 logo 分享
                        }

                        // Both the success and the failure callback end here; Glide delivers its
                        // callbacks on the main thread, so the whole Weibo message is built and
                        // sent there.
                        public void showBitmap(Bitmap source, GlideAnimation<? super Bitmap> animation){

                            //把logo叠加到图片上
                            Bitmap bitmap = CommonUtils2.drawWatermark(source,
                                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_tag));

                            // Compression can return null; the logo then stands in so the web
                            // object, the image object and the thumbnail all get a bitmap.
                            thumbBitmap = BitmapUtils.compressBitmapToSize(bitmap, 30.0);
                            if(thumbBitmap==null){
                                thumbBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.logo_icon);
                            }
                            //分享网页
                            WebpageObject mediaObject = new WebpageObject();
                            // A fresh GUID for each share identifies the web object.
                            mediaObject.identify = Utility.generateGUID();//唯一标识
                            mediaObject.title = "";
                            mediaObject.description = "";
                            // 设置缩略图
                            mediaObject.setThumbImage(thumbBitmap);
                            //真正的分享网页
                            mediaObject.actionUrl = url;
                            mediaObject.defaultText = "";

                            //分享文字
                            TextObject textObject = new TextObject();
                            // Text is the title, a space, then desc or, through
                            // AppConfig.defaultIfEmpty, the url; in this branch desc + "" first
                            // turns a null desc into the string "null", while other types pass
                            // desc unchanged.
                            if (CommonUtils2.isEqualOrBothEmpty(type, "category") || CommonUtils2.isEqualOrBothEmpty(type, "column")) {
                                textObject.text = AppConfig.defaultIfEmpty(shareTitle,"") + " " + AppConfig.defaultIfEmpty(desc + "", "" + url);
                            }else{
                                textObject.text = AppConfig.defaultIfEmpty(shareTitle,"") + " " + AppConfig.defaultIfEmpty(desc, "" + url);
                            }

                            //分享图片
                            ImageObject imageObject = new ImageObject();
                            // The same thumbnail is reused as the message image, so Weibo gets the
                            // watermarked, compressed cover in both places.
                            imageObject.setImageObject(thumbBitmap);

                            // 1. 初始化微博的分享消息
                            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                            weiboMessage.mediaObject = mediaObject;
                            weiboMessage.textObject = textObject;
                            weiboMessage.imageObject = imageObject;

                            // 2. 初始化从第三方到微博的消息请求
                            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                            // 用 transaction 唯一标识一个请求
                            request.transaction = String.valueOf(System.currentTimeMillis());
                            // Once the multi-message is attached, sendRequest hands control to the
                            // Weibo app, whose answer comes back through onNewIntent or a
                            // recreated Intent into onResponse.
                            request.multiMessage = weiboMessage;

                            // 3. 发送请求消息到微博，唤起微博分享界面
                            weiboApi.sendRequest(ToShareActivity.this, request);
                        }
                    });


        } catch (Exception e) {
            // An exception on this path is only printed; nothing here finishes the activity.
            e.printStackTrace();
        }
    }

    /**
     * 分享本地图片到微博
     */
    private void shareImageToWeibo(){
        // Unlike the web path this one is synchronous: the file at photoPath is decoded on the
        // calling thread and the request is sent before onCreate returns.
        try {
            //分享本地图片
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            // decodeFile returns null for a path it cannot read; whatever compressBitmapToSize
            // then gives back, a null result is replaced by the logo.
            thumbBitmap = BitmapUtils.compressBitmapToSize(bitmap, 30.0);
            if(thumbBitmap==null){
                thumbBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.logo_icon);
            }
            // 初始化 ImageObject
            ImageObject imageObject = new ImageObject();
            // The compressed bitmap only supplies the thumbnail bytes; the full picture is given
            // by its file path rather than as pixels.
            imageObject.thumbData = BitmapUtils.bitmapToBytes(thumbBitmap,true);
            //获得本地图片文件路径
            imageObject.imagePath = photoPath;
            imageObject.title = "来自示例应用的分享";

            // 初始化 WeiboMessage
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            // Only the image object is set, so a photo share carries no text or web page.
            weiboMessage.imageObject = imageObject;

            // 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用 transaction 标识一个唯一的请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            // 调用发送请求的方法，唤起微博分享界面
            weiboApi.sendRequest(this, request);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When Weibo returns to this already running activity the new Intent carries its result, and
     * handing it to the SDK leads to onResponse.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboApi.handleWeiboResponse(intent, this);
    }

    /**
     * 微博回调
     * @param baseResponse
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        Logger.error("TAG", "");
        // Only errCode 0 is logged as success; 1 and 2 get their own log lines, with 2 adding
        // errMsg, and other codes or a null response log nothing more.
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case 0:
                    Logger.error("TAG", "微博分享成功！");
                    break;
                case 1:
                    Logger.error("TAG", "");
                    break;
                case 2:
                    Logger.error("TAG", "" + baseResponse.errMsg);
                    break;
            }
        }
        // Finishing happens for every outcome, including a null response, so the screen closes
        // after any Weibo answer.
        finish();
    }


    /**
     * 分享网页到QQ或者QQ空间
     * @param toQqChat
     * @param type
     * @param id
     * @param desc
     * @param image
     */
    private void shareWebpageToQq(final boolean toQqChat, final String type, final String id, final String desc, String image) {

        // Follows the Weibo web path, but checks for QQ itself, saves the watermarked cover to a
        // cache file whose path goes into the bundle, and posts the SDK call to the UI thread.
        try {
            if(AppInstallUtil.isQqInstalled(getApplicationContext())){
                String imageLocal = ImageLoader2.buildImageUrl(image, 500);
                Glide.with(activity.getApplicationContext())
                        .load(imageLocal)
                        .asBitmap()
                        .into(new SimpleTarget() {

                            @Override
                            public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                                showBitmap((Bitmap) o, glideAnimation);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                showBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_icon), null);//图片下载失败时用 logo 分享
                            }

                            public void showBitmap(Bitmap source, GlideAnimation<? super Bitmap> animation){
                                //把logo叠加到图片上
                                Bitmap bitmap = CommonUtils2.drawWatermark(source,
                                        BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_tag));
                                // The saved file path becomes imageLocalPath, used by both the
                                // chat and the Qzone bundle.
                                imageLocalPath = FileUtils.saveBitmapToCache(bitmap, true, activity);//保存网络图片

                                // Here the site root is the default before the switch, so an
                                // unlisted type shares the root; category and column use id itself
                                // as the URL, as on the Weibo path.
                                String url = "https://share.example/";//真正的分享网页
                                switch (type) {
                                    case "video"://跳转到视频详情 id video
                                        url = "https://share.example/video.php?id=" + id;
                                        break;
                                    case "artical"://跳转到文章详情 id artical
                                        url = "https://share.example/article.php?id=" + id;
                                        break;
                                    case "funding"://跳转到众筹详情
                                        url = "https://share.example/funding.php?id=" + id;
                                        break;
                                    case "category":
                                        url = id;
                                        break;
                                    case "column":
                                        url = id;
                                        break;
                                }
                                // Both targets use req_type 1 with title, summary and targetUrl,
                                // differing only in how the image is passed.
                                shareParams = new Bundle();
                                if (toQqChat) {//分享到会话窗口
                                    shareParams.putInt("req_type", 1);
                                    if (CommonUtils2.isEqualOrBothEmpty(type, "category") || CommonUtils2.isEqualOrBothEmpty(type, "column")) {
                                        shareParams.putString("title", "" + AppConfig.defaultIfEmpty(shareTitle, ""));
                                        shareParams.putString("summary", AppConfig.defaultIfEmpty(desc, "") + "");
                                    }else{
                                        shareParams.putString("title", "" + AppConfig.defaultIfEmpty(shareTitle, ""));
                                        shareParams.putString("summary", AppConfig.defaultIfEmpty(desc, ""));
                                    }
                                    shareParams.putString("targetUrl", url);
                                    // QQ chat takes the single saved file path under
                                    // imageLocalUrl.
                                    shareParams.putString("imageLocalUrl", imageLocalPath);
                                    shareParams.putString("appName", "");
                                    // The share call is posted to the UI thread; its outcome
                                    // returns through onActivityResult to qqListener.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tencentApi.shareToQQ(activity, shareParams, qqListener);
                                        }
                                    });
                                } else {//分享到QQ空间
                                    // Qzone takes a list of image paths, here holding only the one
                                    // saved cover.
                                    ArrayList<String> shareImageList = new ArrayList<String>();
                                    shareImageList.clear();
                                    shareImageList.add(imageLocalPath);

                                    shareParams.putInt("req_type", 1);
                                    if (CommonUtils2.isEqualOrBothEmpty(type, "category") || CommonUtils2.isEqualOrBothEmpty(type, "column")) {
                                        shareParams.putString("title", "" + AppConfig.defaultIfEmpty(shareTitle, ""));
                                        shareParams.putString("summary", AppConfig.defaultIfEmpty(desc, "") + "");
                                    }else{
                                        shareParams.putString("title", "" + AppConfig.defaultIfEmpty(shareTitle, ""));
                                        shareParams.putString("summary", AppConfig.defaultIfEmpty(desc, ""));
                                    }
                                    shareParams.putString("targetUrl", url);
                                    shareParams.putStringArrayList("imageUrl", shareImageList);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tencentApi.shareToQzone(activity, shareParams, qqListener);
                                        }
                                    });

                                }

                            }
                        });
            }else{
                // Without QQ the user is told and the screen closes, as in the Weibo branches of
                // onCreate.
                Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享图片到QQ或者QQ空间
     * @param toQqChat
     * @param photoPath
     */
    private void shareImageToQq(final boolean toQqChat, final String photoPath) {
        // Photo sharing needs no download, so the SDK is called directly on the current thread
        // using the photoPath parameter, which shadows the field of the same name.
        try {
            if(AppInstallUtil.isQqInstalled(getApplicationContext())){
                Logger.info("toshare", "photopath:" + photoPath);
                final Bundle qqBundle = new Bundle();
                if (toQqChat) {//分享到会话窗口
                    qqBundle.putString("imageLocalUrl", photoPath);
                    qqBundle.putString("appName", "");
                    // Chat photo shares send only the local image with req_type 5, with no title
                    // or link.
                    qqBundle.putInt("req_type", 5);
                    tencentApi.shareToQQ(ToShareActivity.this, qqBundle, qqListener);
                } else {//分享到QQ空间
                    // Qzone photo shares always link the funding page built from the shareId
                    // extra, whatever the type extra says; e.g. shareId "7" gives
                    // funding.php?id=7.
                    String url = "https://share.example/funding.php?id=" + shareId;//真正的分享网页
                    final ArrayList<String> shareImageList = new ArrayList<String>();
                    shareImageList.clear();
                    shareImageList.add(photoPath);
                    Logger.info("TAG", "url:" + url + "  imgList:" + shareImageList.toString());
                    // Qzone uses req_type 1 with a fixed title and the photo as the one entry of
                    // imageUrl.
                    qqBundle.putInt("req_type", 1);
                    qqBundle.putString("title", "来自示例应用的分享");
                    qqBundle.putString("appName", "");
                    qqBundle.putString("targetUrl", url);
                    qqBundle.putStringArrayList("imageUrl", shareImageList);
                    tencentApi.shareToQzone(activity, qqBundle, qqListener);
                }
            }else{
                Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到QQ、QQ空间的回调
     */
    private IUiListener qqListener = new IUiListener(){

        // qqListener is created when the activity object is constructed, so it exists before
        // onCreate reaches any share method; each of its three callbacks finishes the activity.
        @Override
        public void onComplete(Object o) {
            Logger.error("TAG", "");
            ToShareActivity.this.finish();
        }

        @Override
        public void onError(UiError uiError) {
            Logger.error("TAG", "" + uiError + " -- " + uiError.errorMessage);
            ToastUtil.show("");
            // Errors and cancels show a toast before closing, while completion closes without one.
            ToShareActivity.this.finish();
        }

        @Override
        public void onCancel() {
            Logger.error("TAG", "");
            ToastUtil.show("");
            ToShareActivity.this.finish();
        }
    };

    /**
     * QQ's reply arrives as an activity result; Tencent.onActivityResultData matches it and calls
     * the matching qqListener method, which is what closes the screen after a QQ share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        try {
            if(tencentApi!=null){
                Logger.error("TAG", "QQ分享 requestCode：" + requestCode + " --resultCode:" + resultCode + " --data:" + String.valueOf(data));
                Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
