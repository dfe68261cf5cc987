// Stand-in for the Weibo SDK: the base of the requests IWeiboShareAPI.sendRequest takes.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
