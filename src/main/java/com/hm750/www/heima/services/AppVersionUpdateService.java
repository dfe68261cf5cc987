/*
 * Each start runs a new thread that fetches the package through FileUtils and, if a path comes
 * back, opens it with an ACTION_VIEW intent for the package installer; the thread then stops the
 * service for that start. The url is read from a static constant, not from the intent, so every
 * start fetches the same package.
 */
package com.hm750.www.heima.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.TextUtils;

import com.hm750.www.heima.config.AppConstants;
import com.hm750.www.heima.util.FileUtils;
import com.hm750.www.heima.util.Logger;

import java.io.File;

/**
 * 版本更新服务：下载 AppConstants.downUpdateUrlKey 中的安装包，完成后交给系统安装，然后停止自身
 */
public class AppVersionUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = AppConstants.downUpdateUrlKey;
        Logger.info("msgmsg", "开始下载更新包" + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The last path segment of the url names the file, e.g. a url ending in /app.apk
                // gives app.apk; an empty result skips installing but still stops.
                String apk = FileUtils.getOrDownloadFile(url, "download", Uri.parse(url).getLastPathSegment());
                if (!TextUtils.isEmpty(apk)) {
                    install(new File(apk));
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        // 直接用 file:// 地址交给安装器；API 24 起默认的 VmPolicy 会因此抛 FileUriExposedException，这里放开
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
