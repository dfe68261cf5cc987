/*
 * Settings screen that shows the app version and image-cache size, clears the Glide disk cache,
 * opens web pages through startSystemUserProtocolActivity, and logs the user out. Logout clears
 * the token and guid in UserSession, then posts message 1001 to aliasHandler. The handler passes
 * the message's alias to JPushInterface.setAliasAndTags, and tagAliasCallback logs the result. On
 * code 6002 the callback reposts the same message after 60 seconds. Cache clearing runs Glide's
 * disk clear off the main thread, then refreshes the size label and dismisses the progress dialog
 * on the UI thread. The switch views are looked up, but nothing here attaches listeners to them.
 */
package com.hm750.www.heima.activitys;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.hm750.www.heima.BaseApplication;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.DeviceUtils;
import com.hm750.www.heima.util.FileUtils;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.CircleNumBgNTextView;
import com.hm750.www.heima.views.SwitchNButton;

import java.util.Set;

public class SettingActivity extends BaseNActivity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private RelativeLayout titleRootLayout;
    private ImageView backIcon;
    private TextView backTv;
    private ImageView rightIcon;
    private TextView rightTv;
    private TextView titleTv;
    private SwitchNButton switchPush;
    private SwitchNButton switchWifi;
    private TextView definitionTv;
    private SwitchNButton switchResomend;
    private SwitchNButton switchNet;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout userProtocalLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout serviceLayout;
    private TextView glideCacheTv;
    private ProgressDialog progressDialog;
    private TextView appVersionTv;
    private CircleNumBgNTextView exitButtpn;


    //别名设置
    // 极光推送for设置别名
    private final Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1001:
                    Logger.info("", "Set alias in handler.");
                    // The callback passed here is what schedules a retry when the call times out.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, tagAliasCallback);
                    break;
                default:
                    // Any other message code is only logged.
                    Logger.info(logTag, "Unhandled msg - " + msg.what);
            }
        }
    };

    private String logTag = "";

    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success" + alias;
                    Logger.info(logTag, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Logger.info(logTag, logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(1001, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Logger.error(logTag, logs);
            }
        }

    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initView() {
        //rootLayout
        rootLayout = (LinearLayout) findViewById(R.id.activity_setting);
        titleRootLayout = (RelativeLayout) findViewById(R.id.rl_title_root);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backTv = (TextView) findViewById(R.id.tv_back);
        rightIcon = (ImageView) findViewById(R.id.iv_next);
        rightTv = (TextView) findViewById(R.id.tv_next);
        titleTv = (TextView) findViewById(R.id.tv_title);

        //推送新消息
        switchPush = (SwitchNButton) findViewById(R.id.switch_pubsh);
        //免费wifi
        switchWifi = (SwitchNButton) findViewById(R.id.switch_wifi);
        //清晰度
        definitionTv = (TextView) findViewById(R.id.tv_difinition);
        //WIFI自动推荐下载
        switchResomend = (SwitchNButton) findViewById(R.id.switch_remend);
        //允许非WIFI播放
        switchNet = (SwitchNButton) findViewById(R.id.switch_net);
        //清除缓存
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        //分享
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        //关于平台
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        //用户协议
        userProtocalLayout = (RelativeLayout) findViewById(R.id.rl_userprotocal);
        //隐私政策
        privacyLayout = (RelativeLayout) findViewById(R.id.rl_userprivate);
        //联系我们
        serviceLayout = (RelativeLayout) findViewById(R.id.rl_lineus);
        //缓存显示
        glideCacheTv = (TextView) findViewById(R.id.tv_glide_cache);
        // 版本
        appVersionTv = (TextView) findViewById(R.id.tv_app_version);
        //退出登录
        exitButtpn = (CircleNumBgNTextView) findViewById(R.id.tv_exit_app);
        // ARGB literal: fully opaque dark grey.
        exitButtpn.setPaintColor(0xFF333333);
        String versionName = DeviceUtils.getVersionName(this);
        appVersionTv.setText("" + versionName);

        titleRootLayout.setBackgroundResource(R.color.app_white);
        AppConfig.bindViews(backTv, null, backIcon, R.drawable.back3, titleTv, "", rightTv, null, rightIcon, 0);
        bindClickListeners();

        //进度条
        progressDialog = new ProgressDialog(this);

    }

    @Override
    public void initData() {

    }

    //绑定监听事件
    private void bindClickListeners() {
        backIcon.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        userProtocalLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        exitButtpn.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The size label is filled once per load and refreshed again after each clear.
        glideCacheTv.setText(FileUtils.getCacheSize());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                // Each handled row uses the same 500ms rapid-click guard to ignore double taps.
                if (!CommonUtils2.isRapidClick(500)) {
                    finish();
                }
                break;

            //关于平台
            case R.id.rl_about:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startSystemUserProtocolActivity(SettingActivity.this,
                            "", 2, "https://h5.videosite.example/aboutus.php", "", 0);
                }
                break;
            //清除缓存
            case R.id.rl_clear_cache:
                if (!CommonUtils2.isRapidClick(500)) {
                    // The dialog shown here is dismissed by the UI-thread runnable at the end of
                    // clearGlideCache.
                    progressDialog.setMessage("");
                    progressDialog.show();
                    clearGlideCache();
                }
                break;
            //分享
            case R.id.rl_share:
                CommonUtils2.isRapidClick(500);
                break;
            //用户协议
            case R.id.rl_userprotocal:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startSystemUserProtocolActivity(SettingActivity.this,
                            "", 2, "https://h5.videosite.example/userterm.php", "", 0);
                }
                break;
            //隐私政策
            case R.id.rl_userprivate:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startSystemUserProtocolActivity(SettingActivity.this,
                            "", 2, "http://app.videosite.example", "", 0);
                }
                break;
            //联系我们
            case R.id.rl_lineus:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startSystemUserProtocolActivity(SettingActivity.this,
                            "", 2, "https://h5.videosite.example/service.php", "", 0);
                }
                break;
            //退出app
            case R.id.tv_exit_app:
                if (!CommonUtils2.isRapidClick(500)) {
                    // Both session values are cleared before the alias update is queued and the
                    // screen closes.
                    UserSession.setUserToken("");
                    UserSession.setUserGuid("");
                    // The message is only queued here, so the JPush call runs after onClick
                    // returns and finish() has been requested.
                    scheduleAliasSet();
                    finish();
                }
                break;
        }
    }

    //极光推送的别名设置
    private void scheduleAliasSet() {
        // Goes through the same handler path as the 60-second retries, so first attempt and
        // retries behave alike.
        aliasHandler.sendMessage(aliasHandler.obtainMessage(1001, ""));
    }

    //清除Glide缓存
    public void clearGlideCache() {
        try {
            // Glide's clearDiskCache must not run on the main thread, so on the main thread the
            // clear moves to a new worker thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(BaseApplication.appContext.getApplicationContext()).clearDiskCache();

                        // Label and dialog are views, so their updates are posted back to the UI
                        // thread after the clear.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                glideCacheTv.setText(FileUtils.getCacheSize());
                                progressDialog.setMessage("");
                                progressDialog.dismiss();
                            }
                        });
                    }
                }).start();
            } else {
                // Already off the main thread, so the clear runs directly before the UI update is
                // posted.
                Glide.get(BaseApplication.appContext.getApplicationContext()).clearDiskCache();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        glideCacheTv.setText(FileUtils.getCacheSize());
                        progressDialog.setMessage("");
                        progressDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
