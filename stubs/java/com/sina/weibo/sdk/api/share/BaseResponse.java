// Stand-in for the Weibo SDK: the answer to a share (errCode 0 = done, 1 = cancelled, 2 = failed,
// as the app reads it, with errMsg).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
