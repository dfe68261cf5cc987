// Stand-in for the Weibo SDK's sign-in (SsoHandler): Weibo can't be had here, so authorize answers
// as the Weibo app would, with a local account: the listener's onComplete gets, on the main thread,
// a Bundle (uid, a fresh access token, its lifetime) that Oauth2AccessToken.parseAccessToken turns
// into a valid token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.Utility;

public class SsoHandler {

    /** The uid of the local account that every sign-in answers with. */
    public static final String LOCAL_ACCOUNT_UID = "local-weibo-user";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", LOCAL_ACCOUNT_UID);
        values.putString("access_token", Utility.generateGUID());
        values.putString("expires_in", String.valueOf(30L * 24 * 3600));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The sign-in is answered straight through the listener, so no activity result belongs to it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
