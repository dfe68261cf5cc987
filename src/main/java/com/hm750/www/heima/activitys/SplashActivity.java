/*
 * Shows a splash ad image, then hands off to the main page and finishes. The ad image URL and its
 * link are cached in UserSession. initView shows whatever an earlier launch saved, and loadData
 * fetches a fresh ad, stores it and shows it again. Either the countdown finishing or a tap on an
 * ad with a saved link calls openMain. The opened flag makes openMain act once.
 */
package com.hm750.www.heima.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.models.SplashADModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CountDownHelper;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;

/**
 * 启动页：显示开屏广告，3 秒后进入主页面，点击广告则带着广告链接进入。推送打开的 vid、type、from
 * 原样交给主页面。之前同意过协议的用户在这里启动推送和 Bugtags。
 */
public class SplashActivity extends BaseNActivity implements View.OnClickListener {
    private ImageView adImage;
    private CountDownHelper timer;
    /**
     * Set by the first openMain call, so a tap and the countdown ending cannot both start the main
     * page.
     */
    private boolean opened;

    @Override
    public void initData() {
        // setUserNewPStatus(true) starts push and Bugtags once per process.
        if (UserSession.getUserNewPStatus()) {
            UserSession.setUserNewPStatus(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initView() {
        adImage = (ImageView) findViewById(R.id.iv_splash_ad);
        adImage.setOnClickListener(this);
        showAd();
    }

    @Override
    public void loadData() {
        ApiRequests.getSplashAd("splashAd", new Response.Listener<SplashADModel>() {
            @Override
            public void onResponse(SplashADModel response) {
                Logger.info("msgmsg", "开屏广告:" + response);
                // Only ret 0 with data replaces the cached ad; a failed or empty response leaves
                // the previous launch's ad on screen and in UserSession.
                if (response.getRet() == 0 && response.getData() != null) {
                    UserSession.setSplashAdBg(response.getData().getUrl());
                    UserSession.setSplashAdLink(response.getData().getLinkurl());
                    showAd();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("msgmsg", "开屏广告:" + error);
            }
        });
        // 3000 and 1000 go to CountDownHelper. Only onFinish acts, opening the main page with a
        // null link.
        timer = new CountDownHelper(3000, 1000);
        timer.setListener(new CountDownHelper.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                openMain(null);
            }
        });
        timer.start();
    }

    private void showAd() {
        String bg = UserSession.getSplashAdBg();
        // Skips loading when nothing is cached yet, or when the response arrives after the page
        // has begun finishing.
        if (!TextUtils.isEmpty(bg) && !isFinishing()) {
            ImageLoader2.loadCenterCropImage(this, bg, adImage, AppConfig.screenWidth);
        }
    }

    @Override
    public void onClick(View view) {
        String link = UserSession.getSplashAdLink();
        // A tap with no saved link does nothing, and the countdown keeps running.
        if (!TextUtils.isEmpty(link)) {
            openMain(link);
        }
    }

    @Override
    protected void onDestroy() {
        // 返回键离开启动页后不再打开主页面
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void openMain(String link) {
        if (opened) {
            return;
        }
        opened = true;
        // Stops the countdown after a tap, so its onFinish does not run again once the page is
        // closing.
        timer.cancel();
        // The link is null when the countdown ended the page and the saved ad link when a tap did.
        ActivityNavigator.startMainActivity(this, getIntent().getStringExtra("from"),
                getIntent().getStringExtra("vid"), getIntent().getStringExtra("type"), link, 0);
        finish();
    }
}
