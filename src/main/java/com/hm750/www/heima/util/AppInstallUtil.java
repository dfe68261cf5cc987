/*
 * Checks whether one third-party client is installed by asking the PackageManager for its package
 * info.
 */
package com.hm750.www.heima.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 第三方客户端的安装检查
 */
public class AppInstallUtil {

    /** QQ 客户端的包名 */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * QQ 客户端是否已安装
     */
    public static boolean isQqInstalled(Context context) {
        try {
            // A lookup that finds the package returns true; NameNotFoundException means it is
            // absent.
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
