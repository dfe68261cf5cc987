/*
 * Shows one article's detail screen. initData reads the article id from the launching intent,
 * initView binds the views and builds the share dialog, and loadData sends one detail request.
 * bindData spreads that response over the header, the counters, the column and category views, and
 * the WebView that loads the article body. The parsed beans stay in fields so later clicks on
 * love, subscribe, column and category can read and change them, and the share dialog reads title,
 * summary and imageUrl from that same response. Love and subscribe update the screen first and
 * then send their request, and onDestroy dismisses the dialog and destroys the WebView.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.util.WeixinShare;
import com.hm750.www.heima.models.ArticalDetailModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.views.ShareDialog;

import java.util.HashMap;
import java.util.Map;

public class ArticalDetailActivity extends BaseNActivity implements View.OnClickListener
{
    /**
     * Set to this activity in initData, which the base class runs before initView, so the
     * ShareDialog and every later call get a non-null context.
     */
    private Context context;
    private ImageView backButton;
    private LinearLayout loveLayout;
    private ImageView loveIcon;
    private TextView loveText;
    private LinearLayout commentLayout;
    private ImageView commentIcon;
    private TextView commentText;

    private ImageView shareButton;

    private LinearLayout showLayout;
    private ImageView showIcon;
    private TextView showText;

    private ScrollView scrollView;
    private TextView titleText;
    private TextView dateText;
    private TextView typeText;
    private RelativeLayout classifyLayout;
    private ImageView classifyIcon;
    private TextView classifyNameText;
    private TextView subscribeText;
    private WebView webView;

    private RelativeLayout bottomLayout;

    /**
     * Read from the "vid" intent extra; when it is null or empty, loadData sends no request and
     * the screen keeps its layout defaults.
     */
    private String articleId;

    /**
     * True while a detail request is in flight; both the success and the error listener clear it,
     * so a second requestDetail call made before either fires is ignored.
     */
    private boolean requesting;

    /**
     * Null until a detail response arrives with data; the love click checks it before reading or
     * changing the love state.
     */
    private ArticalDetailModel.DataBean articleData;
    /**
     * Null until a response carries a column; the column and subscribe clicks skip their work
     * while it is null, and the subscribe click changes its subscriber flag in place.
     */
    private ArticalDetailModel.ColumnBean columnData;
    private ArticalDetailModel.CategoryBean categoryData;

    /**
     * Filled by bindData and passed to every share target; summary is replaced by an empty string
     * right before sharing when the response left it null.
     */
    private String title;
    private String summary;
    private String imageUrl;

    private ShareDialog shareDialog;

    @Override
    public void initData()
    {
        context = this;

        articleId = getIntent().getStringExtra("vid");
    }

    @Override
    public void initView()
    {
        loveLayout = (LinearLayout) findViewById(R.id.ll_love);
        loveIcon = (ImageView) findViewById(R.id.iv_love_am);
        loveText = (TextView) findViewById(R.id.tv_love_am);
        commentLayout = (LinearLayout) findViewById(R.id.ll_cmmt);
        commentIcon = (ImageView) findViewById(R.id.iv_cmmt_am);
        commentText = (TextView) findViewById(R.id.tv_cmmt_am);
        showLayout = (LinearLayout) findViewById(R.id.ll_show);
        showIcon = (ImageView) findViewById(R.id.iv_show_am);
        showText = (TextView) findViewById(R.id.tv_show_am);

        scrollView = (ScrollView) findViewById(R.id.sv_avd);
        titleText = (TextView) findViewById(R.id.tv_title);
        dateText = (TextView) findViewById(R.id.tv_time);
        typeText = (TextView) findViewById(R.id.tv_type);
        classifyLayout = (RelativeLayout) findViewById(R.id.ll_classify);
        classifyIcon = (ImageView) findViewById(R.id.iv_classify_icon);
        classifyNameText = (TextView) findViewById(R.id.tv_classify_name);
        subscribeText = (TextView) findViewById(R.id.tv_classify_act);
        webView = (WebView) findViewById(R.id.wv_avd);

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_btm);

        backButton = (ImageView) findViewById(R.id.iv_back);
        shareButton = (ImageView) findViewById(R.id.iv_share);

        shareDialog = new ShareDialog(context);
        setListeners();
    }

    /**
     * Every clickable view routes to onClick, and the share dialog's choice comes back through
     * onShare.
     */
    private void setListeners()
    {
        backButton.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        classifyLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        subscribeText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareDialog.setListener(new ShareDialog.ShareListener()
        {
            @Override
            public void onShare(String shareType)
            {
                // Each case shares the same article with title, summary and imageUrl. The two
                // WeixinShare cases differ only in the boolean argument (false for
                // "share_pengyouquan", true for "share_weixin"), while weibo, QQ and QQ zone open
                // the share activity with their type string. A share is skipped when
                // CommonUtils2.isRapidClick(500) reports true.
                switch (shareType)
                {
                    case "share_pengyouquan":
                        if (!CommonUtils2.isRapidClick(500))
                        {
                            if (summary == null)
                            {
                                summary = "";
                            }
                            WeixinShare.getInstance(context).shareWebpage("artical", articleId, false, title, summary, imageUrl);
                        }
                        break;
                    case "share_weixin":
                        if (!CommonUtils2.isRapidClick(500))
                        {
                            if (summary == null)
                            {
                                summary = "";
                            }
                            WeixinShare.getInstance(context).shareWebpage("artical", articleId, true, title, summary, imageUrl);
                        }
                        break;
                    case "share_weibo":

                        if (!CommonUtils2.isRapidClick(500))
                        {
                            if (summary == null)
                            {
                                summary = "";
                            }
                            ActivityNavigator.startShareActivity(context, "share_weibo", "artical", articleId, title, summary, imageUrl, 0);
                        }
                        break;
                    case "share_qq":
                        if (!CommonUtils2.isRapidClick(500))
                        {
                            if (summary == null)
                            {
                                summary = "";
                            }
                            ActivityNavigator.startShareActivity(context, "share_qq", "artical", articleId, title, summary, imageUrl, 0);
                        }
                        break;
                    case "share_qqzone":
                        if (!CommonUtils2.isRapidClick(500))
                        {
                            if (summary == null)
                            {
                                summary = "";
                            }
                            ActivityNavigator.startShareActivity(context, "share_qqzone", "artical", articleId, title, summary, imageUrl, 0);
                        }
                        break;
                }
                // Runs after every type, including an unknown one or a skipped rapid click, so the
                // dialog closes once any choice comes back.
                shareDialog.dismissDialog();
            }
        });
    }

    @Override
    public void loadData()
    {
        // No request is sent without an id, so bindData never runs and the clicks that need
        // articleData, columnData or categoryData do nothing.
        if (!TextUtils.isEmpty(articleId))
        {
            requestDetail();
        }
    }

    private void requestDetail()
    {
        if (!requesting)
        {
            requesting = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", articleId);
            // userid is sent as "0" when the session has no guid (null or empty), so the request
            // still goes out for a visitor; the response's islove and subscriber flags then come
            // from that id.
            String userId = UserSession.getUserGuid();
            if (!TextUtils.isEmpty(userId))
            {
                params.put("userid", userId);
            } else
            {
                params.put("userid", "0");
            }
            ApiRequests.getArticleDetail("getInfo", params, new Response.Listener<ArticalDetailModel>()
            {
                @Override
                public void onResponse(ArticalDetailModel model)
                {
                    handleResponse(model);
                }

                void handleResponse(ArticalDetailModel model)
                {
                    // Cleared before binding, so even if bindData throws, a later requestDetail
                    // can run again.
                    requesting = false;
                    bindData(model);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    requesting = false;
                    // A failed request only logs, and the screen keeps its layout defaults.
                    Logger.error("msgmsg", "获取视频信息失败");
                    if (error != null)
                    {
                        Logger.error("msgmsg", "获取视频信息失败原因" + error.getMessage(), error);
                    }
                }
            });
        }
    }

    private void bindData(final ArticalDetailModel model)
    {
        if (model != null)
        {
            // Any exception while binding is printed and the rest of the binding is skipped, so
            // views set before the failing step keep their new values.
            try
            {
                Logger.error("msgmsg", model.toString());
                // Each of the three beans is bound on its own; a null one leaves its views as they
                // were.
                articleData = model.getData();
                columnData = model.getColumn();
                categoryData = model.getCategory();
                if (articleData != null)
                {
                    title = articleData.getTitle();
                    String date = articleData.getDate();
                    int commentNum = articleData.getCommentnum();
                    int loveNum = articleData.getLovenum();
                    imageUrl = articleData.getImage();
                    summary = articleData.getSummry();
                    String contentUrl = articleData.getContent_url();
                    int showNum = articleData.getReadnum();
                    // Only switches the icon on; a zero islove leaves the layout's default icon.
                    if (articleData.getIslove() != 0)
                    {
                        loveIcon.setImageResource(R.drawable.btn_like_pressed);
                    }
                    if (!TextUtils.isEmpty(contentUrl))
                    {
                        loadWebContent(contentUrl);
                    }
                    // The view and comment counters are written for zero too, but the love counter
                    // only when it is above zero, so an article with no loves keeps the layout's
                    // own love text. For example, readnum 0 gives "浏览 ( 0 )", while lovenum 0
                    // leaves loveText untouched.
                    if (showNum >= 0)
                    {
                        showText.setText("浏览 ( " + showNum + " )");
                    }
                    if (commentNum >= 0)
                    {
                        commentText.setText("评论 ( " + commentNum + " )");
                    }
                    if (loveNum > 0)
                    {
                        loveText.setText("喜欢 ( " + loveNum + " )");
                    }
                    titleText.setText(title);
                    dateText.setText(date);
                }
                if (columnData != null)
                {
                    String classifyIconUrl = columnData.getImage();
                    // classifyIcon.getWidth() is read when the response arrives and is passed as
                    // the size for the center-cropped icon.
                    ImageLoader2.loadCenterCropImage(context, classifyIconUrl, classifyIcon, classifyIcon.getWidth());
                    String classifyName = columnData.getTitle();
                    classifyNameText.setText(classifyName);
                    // Only 1 counts as subscribed here and any other value shows the subscribe
                    // label, while onClick treats only 0 as unsubscribed.
                    if (columnData.getSubscriber() == 1)
                    {
                        subscribeText.setText(context.getResources().getString(R.string.avd_acted));
                    } else
                    {
                        subscribeText.setText(context.getResources().getString(R.string.avd_act));
                    }
                }
                if (categoryData != null)
                {
                    typeText.setText(categoryData.getTitle());
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void loadWebContent(String webUrl)
    {
        try
        {
            // The settings are applied on each call before loadUrl; the mixed content mode, the
            // WebViewClient and the WebChromeClient are attached right after it, in the same call.
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(webUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    int contentHeight = webView.getContentHeight();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    Logger.info("msgmsgweb", "url" + url);
                    // Returning true at the end means the WebView never follows a link by itself.
                    // A live-room link leaves the page where it is, "/backGotoApp" closes the
                    // screen, and any other url is loaded into this same WebView by hand.
                    if (url.contains("/gotoAppLiveCtr?"))
                    {
                        // 解析直播间参数，结果未使用
                        int tIndex = url.lastIndexOf("&roomType=");
                        // 10 is the length of "&roomType=", so type is the rest of the url after
                        // the last such marker.
                        String type = url.substring(tIndex + 10, url.length());
                        int idIndex = url.lastIndexOf("roomId=");
                        // 7 is the length of "roomId=". The code is the text between it and
                        // "&roomType=", "12" in the example above; without roomType after roomId
                        // it runs to the end of the url.
                        String code = tIndex > idIndex ? url.substring(idIndex + 7, tIndex) : url.substring(idIndex + 7);
                    } else if (url.contains("/backGotoApp"))
                    {
                        // Takes the same path as the back button, so the page can close the native
                        // screen.
                        finishActivity();

                    } else
                    {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient()
            {

                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    super.onProgressChanged(view, newProgress);
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.act_artical_detail;
    }

    @Override
    public View getLayoutView()
    {
        // Never reached by the base class, because getLayoutId returns a non-zero id and
        // setContentView uses that instead.
        return null;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // The dialog is dismissed and the WebView destroyed before super.onDestroy, while the
        // window and views still exist.
        if (shareDialog != null && shareDialog.isShowing())
        {
            shareDialog.dismissDialog();
        }
        releaseWebView();
        super.onDestroy();
    }

    private void releaseWebView()
    {
        if (webView != null)
        {
            // Child views are removed before destroy. webView is set by initView, and the null
            // check covers an onCreate that failed before it.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Called from the love click only after checkLogin returned 0 and the icon and count were
     * already raised. This method only reports the server's answer: a toast when ret is 0, an
     * error log for a null body or a failed request, and nothing for other ret values.
     */
    private void submitLove(String infoId)
    {
        String userId = UserSession.getUserGuid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("id", infoId);
        params.put("type", "article");
        ApiRequests.submitLove("submitlove", params, new Response.Listener<NetBean>()
        {
            @Override
            public void onResponse(NetBean netBean)
            {
                handleResponse(netBean);
            }

            void handleResponse(NetBean netBean)
            {
                if (netBean != null)
                {
                    Logger.info("msgmsg", "点赞的数据:" + netBean.toString());

                    if (netBean.getRet() == 0)
                    {
                        ToastUtil.show("点赞成功");
                    }
                } else
                {
                    Logger.error("msgmsg", "点赞数据存在问题，待查:");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Logger.error("msgmsg", "点赞的数据失败");
                if (error != null)
                {
                    Logger.error("msgmsg", "点赞的数据原因" + error.getMessage(), error);
                }
            }
        });
    }

    /**
     * Public so both the back button and the WebView's "/backGotoApp" link close the screen
     * through one method.
     */
    public void finishActivity() {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        // Every case except back first checks CommonUtils2.isRapidClick(500) and does nothing when
        // it reports true.
        int id = v.getId();
        switch (id)
        {
            case R.id.iv_back: //返回
                finishActivity();
                break;
            case R.id.iv_share:
                if (!CommonUtils2.isRapidClick(500))
                {
                    shareDialog.showFullScreen();

                }
                break;
            case R.id.ll_love: //喜欢
                if (!CommonUtils2.isRapidClick(500))
                {
                    // checkLogin returns 0 when a user guid is present; otherwise it opens the
                    // login screen and this click ends.
                    if (checkLogin(context, "VDA") == 0 && articleData != null)
                    {
                        int isLove = articleData.getIslove();
                        int loveNum = articleData.getLovenum();
                        // Love is one-way here, so only the first tap on an unloved article
                        // counts. With lovenum 4 the bean becomes islove 1 and lovenum 5, the text
                        // reads "喜欢 ( 5 )", and the request follows; later taps change nothing.
                        if (isLove == 0)
                        {
                            articleData.setIslove(1);
                            articleData.setLovenum(++loveNum);
                            loveIcon.setImageResource(R.drawable.btn_like_pressed);
                            loveText.setText("喜欢 ( " + loveNum + " )");
                            //提交喜欢
                            submitLove(articleId);
                        }
                    }
                }
                break;
            case R.id.ll_classify:
                if (!CommonUtils2.isRapidClick(500))
                {
                    if (checkLogin(context, "VDA") == 0 && columnData != null)
                    {
                        int classifyId = columnData.getId();
                        // The false flag marks a column; the category click passes true together
                        // with the category id.
                        ActivityNavigator.startColumnDetailActivity(context, "VDA", classifyId, false, 0);
                    }
                }
                break;
            case R.id.tv_classify_act: //订阅
                if (!CommonUtils2.isRapidClick(500))
                {
                    if (checkLogin(context, "VDA") == 0 && columnData != null)
                    {
                        int classifyId = columnData.getId();
                        // Toggles on the stored flag: 0 becomes 1 and sends a subscribe, and any
                        // other value becomes 0 and sends an unsubscribe. The label is set from
                        // literal strings here, while bindData uses the string resources.
                        if (columnData.getSubscriber() == 0)
                        {
                            columnData.setSubscriber(1);
                            subscribeText.setText("已订阅");
                            subscribeColumn("" + classifyId, true);
                        } else
                        {
                            columnData.setSubscriber(0);
                            subscribeText.setText("订阅");
                            subscribeColumn("" + classifyId, false);
                        }
                    }
                }
                break;
            case R.id.ll_cmmt: //评论
                if (!CommonUtils2.isRapidClick(500))
                {
                    // Opening comments needs no login and no loaded data, only the id from the
                    // intent.
                    ActivityNavigator.startCommentActivity(context, "ADA", "article", articleId, 0);
                }
                break;
            case R.id.tv_type:
                if (!CommonUtils2.isRapidClick(500))
                {
                    if (categoryData != null)
                    {
                        int typeId = categoryData.getId();
                        ActivityNavigator.startColumnDetailActivity(context, "VDA", typeId, true, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The boolean goes both to ApiRequests.changeSubscription and to choosing the success toast.
     * The label and columnData were already flipped by onClick before the request, and a failure
     * only logs.
     */
    private void subscribeColumn(String column, final boolean subscribe)
    {
        String userId = UserSession.getUserGuid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("column", column);
        ApiRequests.changeSubscription("userSub", subscribe, params, new Response.Listener<NetBean>()
        {
            @Override
            public void onResponse(NetBean netBean)
            {
                handleResponse(netBean);
            }

            void handleResponse(NetBean netBean)
            {
                if (netBean != null)
                {
                    Logger.info("msgmsg", "订阅、取消订阅的数据:" + netBean.toString());

                    if (netBean.getRet() == 0)
                    {
                        if (subscribe)
                        {
                            ToastUtil.show("订阅成功");
                        } else
                        {
                            ToastUtil.show("取消订阅成功");
                        }
                    }
                } else
                {
                    Logger.error("msgmsg", "订阅、取消订阅数据存在问题，待查:");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Logger.error("msgmsg", "订阅、取消订阅的数据失败");
                if (error != null)
                {
                    Logger.error("msgmsg", "订阅、取消订阅的数据原因" + error.getMessage(), error);
                }
            }
        });
    }

}
