// Stand-in for the WeChat SDK: the sign-in request (scope, state) and its answer (the account code
// the app signs in with).
package com.tencent.mm.sdk.modelmsg;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
