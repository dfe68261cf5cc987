// Stand-in for the Weibo SDK's sharing (WeiboShareSDK and the IWeiboShareAPI it makes): Weibo
// can't be had here, so it plays the Weibo app: "installed"; a share request is kept in
// lastRequest, written to the device log (info) and answered done the way Weibo returns to the
// sharing activity: on the main thread it hands the activity a new intent carrying the answer (its
// onNewIntent), and handleWeiboResponse reads that answer from the intent and passes a BaseResponse
// (errCode 0) to the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {

    /** The last share request sent, for tests to see what reached "Weibo". */
    public static volatile BaseRequest lastRequest;

    private static final String EXTRA_ERRCODE = "weibo_resp_errcode";
    private static final String EXTRA_ERRMSG = "weibo_resp_errmsg";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new LocalWeiboShareAPI();
    }

    private static class LocalWeiboShareAPI implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return true;
        }

        @Override
        public boolean sendRequest(final Activity activity, BaseRequest request) {
            lastRequest = request;
            if (request instanceof SendMultiMessageToWeiboRequest) {
                WeiboMultiMessage post = ((SendMultiMessageToWeiboRequest) request).multiMessage;
                Log.i("WeiboShare", "share to Weibo:"
                        + (post.mediaObject != null ? " title=" + post.mediaObject.title + " url=" + post.mediaObject.actionUrl : "")
                        + (post.textObject != null ? " text=" + post.textObject.text : "")
                        + (post.imageObject != null && post.imageObject.imagePath != null ? " image=" + post.imageObject.imagePath : ""));
            }
            final Intent answer = new Intent();
            answer.putExtra(EXTRA_ERRCODE, 0);
            answer.putExtra(EXTRA_ERRMSG, "");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        new Instrumentation().callActivityOnNewIntent(activity, answer);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
            response.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
            handler.onResponse(response);
            return true;
        }
    }
}
