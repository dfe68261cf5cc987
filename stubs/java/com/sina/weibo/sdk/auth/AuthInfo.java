// Stand-in for the Weibo SDK: the app's sign-in settings (app key, redirect URL, scope) that
// SsoHandler is made with. The local sign-in needs none of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
