// Stand-in for the WeChat SDK (WXAPIFactory and the IWXAPI it makes): WeChat can't be had here, so
// it plays the WeChat app: "installed", and a sign-in request is answered as WeChat would answer
// it, by starting the app's own <package>.wxapi.WXEntryActivity with the answer in the intent
// extras (the code of a local account), which handleIntent turns into a SendAuth.Resp (errCode 0)
// for the activity's handler. A share request is kept in lastRequest, written to the device log
// (info) and answered done.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    /** The code of the local account that every sign-in answers with. */
    public static final String LOCAL_ACCOUNT_CODE = "local-wechat-user";

    /** The last request sent (sign-in or share), for tests to see what reached "WeChat". */
    public static volatile BaseReq lastRequest;

    private static final String TAG = "WXAPI";
    private static final String EXTRA_AUTH_CODE = "wxapi_sendauth_resp_code";
    private static final String EXTRA_AUTH_ERRCODE = "wxapi_sendauth_resp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context.getApplicationContext());
    }

    private static class LocalWXAPI implements IWXAPI {
        private final Context context;

        LocalWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastRequest = req;
            if (req instanceof SendAuth.Req) {
                Intent answer = new Intent();
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_AUTH_ERRCODE, 0);
                answer.putExtra(EXTRA_AUTH_CODE, LOCAL_ACCOUNT_CODE);
                context.startActivity(answer);
            }
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                Object media = share.message.mediaObject;
                Log.i(TAG, "share to WeChat " + (share.scene == SendMessageToWX.Req.WXSceneTimeline ? "Moments" : "chat")
                        + ": title=" + share.message.title + " text=" + share.message.description
                        + (media instanceof WXWebpageObject ? " url=" + ((WXWebpageObject) media).webpageUrl
                        : media instanceof WXImageObject ? " image=" + ((WXImageObject) media).imagePath : ""));
            }
            Log.d(TAG, "sent " + req.getClass().getName());
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_AUTH_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_AUTH_ERRCODE, 0);
            resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
