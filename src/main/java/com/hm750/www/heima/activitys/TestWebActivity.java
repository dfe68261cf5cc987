/*
 * Hosts a WebView under the app's title bar. initData reads the "URL" extra, with a fixed address
 * as the fallback, and a "UserType" extra that defaults to 2. initView shows the optional "title"
 * extra and then starts the load. Links tapped inside the page load in the same WebView, a
 * progress bar tracks each load, and the hardware back key steps back through the page history
 * before it leaves the screen. The WebView is destroyed when the activity is.
 */
package com.hm750.www.heima.activitys;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.Logger;
import com.sina.weibo.sdk.utils.MD5;

/**
 * 网页显示页面：显示传入的 URL 和 title（相关系统协议、链接、广告），未传 URL 时打开测试页。
 */
public class TestWebActivity extends BaseNActivity implements View.OnClickListener {
    private RelativeLayout titleRoot;
    private ImageView backButton;
    private TextView backText;
    private ImageView nextButton;
    private TextView nextText;
    private TextView titleText;
    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    private RelativeLayout bottomBar;
    private TextView cancelText;
    private TextView okText;
    private int userType;


    @Override
    public void initData() {
        userType=getIntent().getIntExtra("UserType",2);
        url=getIntent().getStringExtra("URL");
        // The fallback applies only when the extra is absent; an empty string is passed to loadUrl
        // as given.
        if (url == null) url="http://www.passpay.net/PayOrder/payorder";
        String source="body=123&notify_url=http://www.test.com/notify_url.php&out_order_no=1233&partner=YOUR_PARTNER_ID&return_url=http://www.test.com/return_url.php&subject=123&total_fee=1&user_seller=YOUR_SELLER_ID&key=YOUR_KEY";
        MD5.hexdigest(source);
    }

    @Override
    public void initView() {
        titleRoot = (RelativeLayout) findViewById(R.id.rl_title_root);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);

        bottomBar=(RelativeLayout)findViewById(R.id.rl_btm_btn);
        cancelText=(TextView)findViewById(R.id.tv_cancel_btm);
        okText=(TextView)findViewById(R.id.tv_ok_btm);

        AppConfig.bindViews(backText, null, backButton, R.drawable.back3, titleText, "", nextText, null, nextButton, 0);
        String title = getIntent().getStringExtra("title");
        // The title view is made visible only for a non-empty title; otherwise its visibility is
        // left as it is.
        if (!TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        // Only the back icon gets a listener, and onClick handles only that id.
        backButton.setOnClickListener(this);
        // Both lookups must come before loadWeb, which uses these two fields.
        progressBar = (ProgressBar)findViewById(R.id.progressBar_webView);
        webView = (WebView)findViewById(R.id.wv_aps);
        loadWeb();
    }

    private void loadWeb(){
        webView.getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
        // LOAD_NO_CACHE makes every load go to the network and ignore cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);// 加载的url
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {// 网页加载完成
                super.onPageFinished(view, url);
                int hW=webView.getContentHeight();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info("","url"+url);
                view.loadUrl(url);
                return true;

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {// 获得网页的加载进度并显示
                super.onProgressChanged(view, newProgress);
                // The bar is shown again on every progress update, so it reappears for each new
                // navigation and is hidden once progress reaches 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                progressBar.postInvalidate();
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no earlier page the key falls through to the default handling, which closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {// 点击返回按钮的时候判断有没有上一页
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocal_system;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    /**
     *  点击事件的处理。
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            closeActivity();
        }
    }


    @Override
    public void loadData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    /**
     * Child views are removed before destroy. The null check covers an activity destroyed before
     * initView assigned the field.
     */
    private void releaseWebView(){
        if (webView!=null){
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * 关闭当前Activity。
     */
    private void closeActivity() {
        finish();
    }
}
