package com.hm750.www.heima.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.TextUtils;

import com.hm750.www.heima.config.AppConstants;
import com.hm750.www.heima.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
                File apk = download(url);
                if (apk != null) {
                    install(apk);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * 下载到应用自己的外部缓存目录（没有外部存储时用内部缓存目录），失败返回 null
     */
    private File download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("msgmsg", "更新包下载失败" + connection.getResponseCode());
                return null;
            }
            File dir = getExternalCacheDir();
            if (dir == null) {
                dir = getCacheDir();
            }
            String name = Uri.parse(url).getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = "update.apk";
            }
            File apk = new File(dir, name);
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.close();
            input.close();
            Logger.info("msgmsg", "更新包下载完成" + apk.getAbsolutePath());
            return apk;
        } catch (Exception e) {
            Logger.error("msgmsg", "更新包下载失败" + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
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
