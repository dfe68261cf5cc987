// Stand-in for the BeeCloud payment SDK (cn.beecloud.BCPay): no payment service can be had here,
// so every payment (Alipay or WeChat Pay) is answered UNPAID: a BCPayResult "FAIL" with a message,
// given to the callback on a worker thread as the SDK answers. Only a test in this package (under
// src/test/java) can make it answer paid, through the package-private field answerPaid.
package cn.beecloud;

import android.content.Context;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {

    /** Test-only: set by a test class in package cn.beecloud to have payments answered SUCCESS. */
    static volatile boolean answerPaid;

    private static BCPay instance;

    /** Returns null: nothing went wrong (no WeChat Pay to set up). */
    public static String initWechatPay(Context context, String wechatAppId) {
        return null;
    }

    public static synchronized BCPay getInstance(Context context) {
        if (instance == null) {
            instance = new BCPay();
        }
        return instance;
    }

    public static boolean isWXAppInstalledAndSupported() {
        return true;
    }

    public static boolean isWXPaySupported() {
        return true;
    }

    public static void detachWechat() {
    }

    public static synchronized void clear() {
        instance = null;
    }

    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                   Map<String, String> optional, BCCallback callback) {
        answer(callback);
    }

    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                  Map<String, String> optional, BCCallback callback) {
        answer(callback);
    }

    private void answer(final BCCallback callback) {
        final BCPayResult result = answerPaid
                ? new BCPayResult(BCPayResult.RESULT_SUCCESS, 0, "", "")
                : new BCPayResult(BCPayResult.RESULT_FAIL, -1, "NO_PAYMENT_SERVICE",
                        "no payment service can be reached");
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        }, "BCPay").start();
    }
}
