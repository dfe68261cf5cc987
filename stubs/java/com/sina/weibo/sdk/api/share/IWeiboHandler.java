// Stand-in for the Weibo SDK: what the sharing activity implements to receive the share's answer
// from IWeiboShareAPI.handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
