// Stand-in for the WeChat SDK: the common base of the answers IWXAPI.handleIntent hands to
// IWXAPIEventHandler.onResp; errCode 0 = done.
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseResp {
    public int errCode;
}
