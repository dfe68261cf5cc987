/*
 * Pages through a list of URLs, showing each one in a WebView wrapped in a NestedScrollView whose
 * height is pageHeight. It extends RecyclingPagerAdapter, so getView receives a recycled page as
 * convertView when one is available and builds new views only otherwise; the holder stored in the
 * page's tag carries the WebView between uses. Every bind loads the page's URL again, with
 * JavaScript enabled and no cache. setUrls copies the list and calls notifyDataSetChanged, which
 * in the base class scraps the active views. Because getItemPosition returns POSITION_NONE there,
 * the pager then rebuilds its pages.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * WebPagerAdapter
 */
public class WebPagerAdapter extends RecyclingPagerAdapter {

    /**
     * Never null: it starts empty, and setUrls replaces null input with an empty list.
     */
    private List<String> urls = new ArrayList<>();
    private Context context;
    /**
     * Height of each page's scroll view, given by the caller.
     */
    private int pageHeight;
    private int webWidth;
    private int screenHeight;


    public WebPagerAdapter(Context context, int pageHeight) {
        this.context = context;
        this.pageHeight = pageHeight;
        initDimensions();
    }

    private void initDimensions() {
        // The web view width is taken from AppConfig.screenWidth.
        webWidth = AppConfig.screenWidth;
        screenHeight = AppConfig.availableHeight;
    }

    public void setUrls(List<String> urls) {
        if (urls == null) {
            // Copying means later changes to the caller's list do not change the pages until
            // setUrls is called again.
            urls = new ArrayList<String>();
        }
        List<String> temp = new ArrayList<>();
        temp.addAll(urls);
        this.urls = temp;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup container) {

        Logger.error("ada", "webadpter:" + position);
        ViewHolder holder;
        View view = null;

        // A fresh page is built only when no recycled view is offered; the holder goes into the
        // scroll view's tag so that reuse can find the WebView.
        if (convertView == null) {
            holder = new ViewHolder();
            NestedScrollView scrollView = new NestedScrollView(context);
            view = scrollView;
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight));

            WebView webView = new WebView(context);
            webView.setTag("webview");
            // Full configured width and content height, so the surrounding NestedScrollView does
            // the vertical scrolling.
            webView.setLayoutParams(new FrameLayout.LayoutParams(webWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            webView.setBackgroundColor(Color.WHITE);
            scrollView.addView(webView);

            holder.webView = webView;
            view.setTag(holder);
        } else {
            view = convertView;
            // Recycled views come from this adapter's own getView, so their tag holds a
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }

        bindWebHolder(holder, position);
        return view;
    }

    private void bindWebHolder(ViewHolder holder, int position) {

        try {
            // The pager asks only for positions below getCount, so position indexes urls; any
            // exception is printed and swallowed.
            if(urls!=null&&urls.size()>0)
            {
                String url=urls.get(position);
                loadPage(holder.webView,url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPage(final WebView webView, String url) {

        try {
            // Settings are applied on every bind, because a recycled WebView is reused for another
            // URL.
            webView.getSettings().setAllowFileAccess(true);//设置可以访问文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
            webView.getSettings().setJavaScriptEnabled(true); //启用js
            webView.loadUrl(url);

            // Mixed content mode is set only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Taps on http and https links load in this same WebView. Returning true means
                    // the WebView never follows a link by itself, so links with any other scheme
                    // are dropped.
                    boolean isHttp = CommonUtils2.startsWith("http:", url);
                    boolean isHttps = CommonUtils2.startsWith("https:", url);
                    if (isHttp || isHttps) {
                        view.loadUrl(url);
                    }

                    return true;
                }

            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored in the scroll view's tag so a recycled page can reach its WebView.
     */
    private static class ViewHolder {
        WebView webView;
    }
}
