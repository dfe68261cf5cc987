/*
 * Shares content to WeChat and starts WeChat login through one lazily created instance that owns a
 * registered IWXAPI and the application context. shareWebpage turns a content type and id into a
 * link and downloads the cover with Glide. Only in the load callback does it build the watermarked
 * thumbnail, title and description, and then send the request. shareImage does the same work
 * synchronously from an image file. Both share paths write the shared thumbnail field before
 * reading it, and fall back to the logo drawable when no thumbnail is produced.
 */
package com.hm750.www.heima.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hm750.www.heima.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */

public class WeixinShare {
    /**
     * Created on the first getInstance call; only the context passed then is used, and contexts
     * passed later are ignored.
     */
    private static WeixinShare instance = null;
    private Bitmap thumbnail;
    private Context context;
    private IWXAPI api ;
    private WeixinShare(Context ctx){
        // Holding the application context lets the instance outlive any Activity that asked for
        // it; ctx must not be null.
        this.context = ctx.getApplicationContext();
        initApi();
    }
    public static WeixinShare getInstance(Context ctx){
        if(instance == null){
            instance = new WeixinShare(ctx);
        }
        return instance ;
    }

    private void initApi() {
        api = WXAPIFactory.createWXAPI(context, "", true);
        api.registerApp("");
        Logger.info("msgWeixinUtils", "registerApp");
    }

    /**
     * Only sends the authorization request; the return value of sendReq is ignored, and the login
     * result never reaches this method.
     */
    public void sendLoginRequest(){

        Logger.info("msgWeixinUtils", "insetweixing start");

        SendAuth.Req req = new SendAuth.Req();

        req.scope = "snsapi_userinfo";

        req.state = "";

        api.sendReq(req);

    }
    public void shareWebpage(final String type, String id, final boolean toSession, final String title, final String desc, String imgurl){
        try{

            String actionTitle = "";
            if(!TextUtils.isEmpty(title)){
                actionTitle = title ;
            }
            IWXAPI api =  this.api ;

            // Checked before any download, so nothing is fetched when WeChat is not installed.
            if(!api.isWXAppInstalled()){
                ToastUtil.show("");
                return ;
            }

            int operateType = -1 ;
            // Switching on a null type throws NullPointerException, which the outer catch prints,
            // so nothing is shared. An unknown type keeps operateType -1 and the base link.
            switch (type){
                case "video":
                    operateType = 0 ;
                    break;
                case "artical":
                    operateType = 1 ;
                    break;
                case "funding":
                    operateType = 2 ;
                    break;
                case "category":
                    operateType = 3 ;
                    break;
                case "column":
                    operateType = 4 ;
                    break;
            }
            String url = "https://share.example/" ;
            switch (operateType){
                case 0:
                    url = "https://share.example/video.php?id=" + id ;
                    break;
                case 1:
                    url = "https://share.example/article.php?id=" + id ;
                    break;
                case 2:
                    url = "https://share.example/funding.php?id=" + id ;
                    break;
                case 3:
                    // For category and column, the id is used as the complete link.
                    url = id ;
                    break;
                case 4:
                    url = id ;
                    break;
            }
            String imageurl = ImageLoader2.buildImageUrl(imgurl, 300);

            // 获取封面图片，执行图片下载任务
            final String finalUrl = url;
            // Glide loads asynchronously and calls back later on the main thread, so the sharing
            // below runs after this method has returned and outside its try block.
            Glide.with(context.getApplicationContext()).load(imageurl).asBitmap().into(new SimpleTarget() {

                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    shareWithBitmap((Bitmap)resource, (GlideAnimation<? super Bitmap>) glideAnimation);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // 封面图片加载失败时照样分享，缩略图用 logo
                    shareWithBitmap(null, null);
                }

                /**
                 * 下载完成后执行微信分享操作
                 * @param resource
                 * @param glideAnimation
                 */
                public void shareWithBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation){
                    // Overlays video_tag, centred at a quarter of the width, for every content
                    // type. After a failed load, resource is null and drawWatermark returns null;
                    // the logo check below then supplies the thumbnail when the compressed result
                    // is null.
                    resource = CommonUtils2.drawWatermark(resource, BitmapFactory.decodeResource(context.getResources(),R.drawable.video_tag));

                    thumbnail = BitmapUtils.compressBitmapToSize(resource, 10.0);
                    if(thumbnail == null){
                        thumbnail = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo_icon);
                    }
                    WXWebpageObject webpageObject = new WXWebpageObject();

                    webpageObject.webpageUrl = finalUrl;

                    WXMediaMessage msg = new WXMediaMessage(webpageObject);

                    // Chat shares get a separate title and description. Timeline shares put title
                    // and description together in the title, separated by a space. Category and
                    // column types get a leading space.
                    if(toSession){
                        if(CommonUtils2.isEqualOrBothEmpty(type, "category") || CommonUtils2.isEqualOrBothEmpty(type, "column")){
                            msg.title = " "+ AppConfig.defaultIfEmpty(title, "");
                            msg.description = AppConfig.defaultIfEmpty(desc, "")+ "";
                        }else{
                            msg.title = "" +AppConfig.defaultIfEmpty(title, "");
                            msg.description =  AppConfig.defaultIfEmpty(desc, "");
                        }
                    }else{
                        if(CommonUtils2.isEqualOrBothEmpty(type, "category") || CommonUtils2.isEqualOrBothEmpty(type, "column")){
                            msg.title = " "+ AppConfig.defaultIfEmpty(title, "") + " " +  AppConfig.defaultIfEmpty(desc, "")+ "";
                        }else{
                            msg.title = "" +AppConfig.defaultIfEmpty(title, "") + " " +  AppConfig.defaultIfEmpty(desc, "");
                        }
                    }

                    msg.thumbData = BitmapUtils.bitmapToBytes(thumbnail,true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();

                    // The current time in milliseconds serves as the request's transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());

                    req.message = msg;

                    req.scene = toSession ? SendMessageToWX.Req.WXSceneSession :SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);

                };
            });

        }catch(Exception ex){

            ex.printStackTrace();

        }
    }
    /**
     * Runs on the caller's thread. decodeFile returns null for an unreadable path, and the logo
     * check then supplies the thumbnail, while WeChat still receives imagePath itself.
     */
    public void shareImage(String imagePath,boolean toSession){

        try{

            IWXAPI api = this.api ;

            if (!api.isWXAppInstalled())

            {

                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

                return;

            }
            Bitmap myBitmap= BitmapFactory.decodeFile(imagePath);
            thumbnail = BitmapUtils.compressBitmapToSize(myBitmap, 10.0);
            if(thumbnail == null){
                thumbnail = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo_icon);
            }
            //初始化一个WXImageObject对象

            WXImageObject imgObj = new WXImageObject();

//设置文件路径

            imgObj.setImagePath(imagePath);
            Logger.error("TAG",imagePath);

//初始化WXMediaMessage对象，填写标题

            WXMediaMessage msg = new WXMediaMessage(imgObj);

            String actionTitle = "来自示例应用的分享";

            // The title is the same fixed text for every image.
            msg.title = actionTitle;

//设置缩略图

            msg.thumbData   = BitmapUtils.bitmapToBytes(thumbnail,true);

//构造一个Req

            SendMessageToWX.Req req = new SendMessageToWX.Req();

            req.transaction = String.valueOf(System.currentTimeMillis());

            req.message = msg;

            req.scene = toSession ? SendMessageToWX.Req.WXSceneSession :SendMessageToWX.Req.WXSceneTimeline;

//调用api接口发送数据到微信

            api.sendReq(req);
        }catch(Exception ex){
            ex.printStackTrace();
        }



    }
}
