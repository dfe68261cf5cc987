// Stand-in for the WeChat SDK: the common base of the requests the app sends through
// IWXAPI.sendReq (sign-in and share).
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseReq {
    public String transaction;
}
