// Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent): QQ can't be had here, so a share to
// QQ or QZone is kept (lastShareParams / lastShareTarget, for tests to see what reached "QQ"),
// written to the device log (info) and answered done through the listener's onComplete on the
// main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Tencent {

    /** The last share's parameters and where it went ("qq" or "qzone"). */
    public static volatile Bundle lastShareParams;
    public static volatile String lastShareTarget;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    /** Shares are answered straight through their listener, so no activity result belongs to QQ. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void share(String target, Bundle params, final IUiListener listener) {
        lastShareParams = params;
        lastShareTarget = target;
        Log.i("Tencent", "share to " + target + ": title=" + params.getString("title") + " text=" + params.getString("summary")
                + " url=" + params.getString("targetUrl")
                + (params.containsKey("imageLocalUrl") ? " image=" + params.getString("imageLocalUrl") : ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }
}
