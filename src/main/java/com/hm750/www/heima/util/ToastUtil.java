/*
 * Compares the calling thread's looper with the main one. A match shows the toast at once;
 * anything else, including a thread with no looper, posts the same call through a new Handler on
 * the main looper.
 */
package com.hm750.www.heima.util;

import android.os.Handler;
import android.os.Looper;

import com.hm750.www.heima.BaseApplication;

/**
 * 无需 Context 的提示：用 BaseApplication.appContext 显示应用自己的 toast
 * （CommonUtils2.showToast）。SDK 回调在工作线程里调用时，转到主线程显示。
 */
public class ToastUtil {

    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CommonUtils2.showToast(BaseApplication.appContext, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CommonUtils2.showToast(BaseApplication.appContext, msg);
                }
            });
        }
    }
}
