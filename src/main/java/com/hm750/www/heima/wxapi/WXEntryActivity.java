/*
 * Receives WeChat's callback intent, stores the auth code from a successful sign-in response in
 * AppConfig, and finishes as soon as the callback is handled.
 */
package com.hm750.www.heima.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.Logger;
import com.tencent.mm.sdk.modelmsg.BaseReq;
import com.tencent.mm.sdk.modelmsg.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页：微信授权后打开它，授权成功时把 code 放进 AppConfig.wxAuthCode，
 * LoginActivity 回到前台（onResume）时用这个 code 登录。没有界面，处理完即关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 与 WeixinShare 相同的 appId
        api = WXAPIFactory.createWXAPI(this, "", true);
        // handleIntent returns false when the intent is not a callback it can parse. The page then
        // closes without reaching onReq or onResp.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.info("msgWeixinUtils", "onResp errCode:" + resp.errCode);
        // errCode 0 为用户同意授权
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            // Cancelled, denied or failed responses leave wxAuthCode with whatever value it held
            // before.
            AppConfig.wxAuthCode = ((SendAuth.Resp) resp).code;
        }
        finish();
    }
}
