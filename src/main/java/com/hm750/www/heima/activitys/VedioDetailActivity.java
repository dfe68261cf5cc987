/*
 * Shows the detail screen for one video: it takes a video id from the launching intent, fetches
 * the video's details from the server and fills the counters, column and category labels, an
 * optional web page body and a horizontal list of related items before starting playback. Playback
 * goes through playVideo, which plays adUrl first when it is non-empty; when that clip ends on its
 * own the completion listener clears adUrl and calls playVideo again, so the main videoUrl plays
 * next. The fields filled by showVideoDetail are shared with the click handlers, the share
 * listener and onResume, which all check them for null because they stay unset until a response
 * arrives. The static AppConfig.videoAdClicked flag links the ad-tap handler to onResume, so
 * returning from an ad link restarts the main video. The related list stays invisible until the
 * web body finishes loading, plus a one-second delay, or is shown at once when there is no body
 * URL.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.VideoMoreAdapter;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.models.VideoDetailModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.util.WeixinShare;
import com.hm750.www.heima.views.MNViderPlayer;
import com.hm750.www.heima.views.ShareDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single onClick handles every view registered in bindListeners and picks the action by view id.
 */
public class VedioDetailActivity extends BaseNActivity implements View.OnClickListener {

    private Context context;
    private MNViderPlayer player; // 播放视频
    private LinearLayout loveLayout; // 点赞的布局
    private ImageView loveIcon; // 点赞的按钮
    private TextView loveCount; // 点赞的个数
    private LinearLayout commentLayout; // 评论的布局
    private ImageView commentIcon; // 评论的按钮
    private TextView commentCount; // 评论的个数
    private LinearLayout showLayout; // 看过的布局
    private ImageView showIcon; // 看过的按钮
    private TextView showCount; // 看过的个数
    private ScrollView scrollView; // 滚动容器
    private TextView titleView; // 一级标题
    private TextView timeView; // 时间
    private TextView typeView; // 分类
    private RelativeLayout classifyLayout; //分类的布局
    private ImageView classifyIcon; // 分类的图标
    private TextView classifyName; // 分类名称
    private TextView classifyAction; // 分类订阅、取消订阅动作
    private WebView webView; // 视频详情
    private RelativeLayout bottomBar; // 底部操作栏
    private ImageView backButton;
    private ImageView shareButton; // 分享
    private TextView moreVideoTitle; // 更多视屏
    private RecyclerView moreVideoList; // 更多视频列表
    private VideoMoreAdapter moreVideoAdapter;
    private ShareDialog sharePopup; // 分享对话框

    /**
     * Null when the intent has no "vid" extra, in which case loadData sends no request.
     */
    private String vid; // 跳转带入的视屏ID
    /**
     * Blocks a second detail request while one is in flight; both the success and error callbacks
     * clear it.
     */
    private boolean requesting; // 标志是否正在访问
    /**
     * initPlayer runs before any response and passes this starting value to setDataSource;
     * showVideoDetail then replaces it with the server's video address.
     */
    private String videoUrl = "ss"; // 主视屏Url
    /**
     * When non-empty, playVideo plays this before the main video; the completion listener empties
     * it after an automatic finish.
     */
    private String adUrl = ""; // 广告视屏Url
    // 视屏对象解析成实体类
    private VideoDetailModel.DataBean videoData; // 视屏
    /**
     * These model parts are null until showVideoDetail runs, which is why every handler that reads
     * them checks for null first.
     */
    private VideoDetailModel.ColumnBean column; // 栏目
    private VideoDetailModel.CategoryBean category; // 分类
    private VideoDetailModel.VideoAdBean videoAd; // 广告
    private VideoDetailModel.PauseAdBean pauseAd; // 暂停广告
    /**
     * Kept so onPageFinished can tell the content page apart from pages the user navigates to
     * afterwards.
     */
    private String contentUrl; // 视屏内容URL
    /**
     * The three share fields come from videoData; the share listener swaps a null shareContent for
     * "" before sharing, but leaves title and image as they are.
     */
    private String shareTitle;
    private String shareContent;
    private String shareImage;

    @Override
    public void initData() {
        // Kept as a field so the anonymous listeners and ActivityNavigator calls can use the
        // activity as their Context.
        context = this;
        // 视屏ID
        vid = getIntent().getStringExtra("vid");
    }

    @Override
    public void initView() {
        player = (MNViderPlayer) findViewById(R.id.mn_videoplayer);
        //互动
        loveLayout = (LinearLayout) findViewById(R.id.ll_love);
        loveIcon = (ImageView) findViewById(R.id.iv_love_am);
        loveCount = (TextView) findViewById(R.id.tv_love_am);
        commentLayout = (LinearLayout) findViewById(R.id.ll_cmmt);
        commentIcon = (ImageView) findViewById(R.id.iv_cmmt_am);
        commentCount = (TextView) findViewById(R.id.tv_cmmt_am);
        showLayout = (LinearLayout) findViewById(R.id.ll_show);
        showIcon = (ImageView) findViewById(R.id.iv_show_am);
        showCount = (TextView) findViewById(R.id.tv_show_am);
        scrollView = (ScrollView) findViewById(R.id.sv_avd);
        //视频标签
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        typeView = (TextView) findViewById(R.id.tv_type);
        classifyLayout = (RelativeLayout) findViewById(R.id.ll_classify);
        classifyIcon = (ImageView) findViewById(R.id.iv_classify_icon);
        classifyName = (TextView) findViewById(R.id.tv_classify_name);
        classifyAction = (TextView) findViewById(R.id.tv_classify_act);
        //内容
        webView = (WebView) findViewById(R.id.wv_avd);
        //底部
        bottomBar = (RelativeLayout) findViewById(R.id.rl_btm);
        backButton = (ImageView) findViewById(R.id.iv_back); // 返回
        shareButton = (ImageView) findViewById(R.id.iv_share);
        moreVideoTitle = (TextView) findViewById(R.id.tv_more_vedio); // 更多视频列表
        // 绑定适配器
        moreVideoList = (RecyclerView) findViewById(R.id.rv_more_vedio);
        // The related items scroll horizontally; the adapter starts with null items and gets its
        // list later through setItems in showVideoDetail.
        moreVideoList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        moreVideoAdapter = new VideoMoreAdapter(context, null);
        moreVideoList.setAdapter(moreVideoAdapter);
        // Both stay hidden and still take up their space until showMoreVideos or the no-content
        // branch of showVideoDetail makes them visible.
        moreVideoTitle.setVisibility(View.INVISIBLE); // 隐藏更多视频列表
        moreVideoList.setVisibility(View.INVISIBLE); // 隐藏更多视频列表
        // Built here, before bindListeners runs, because bindListeners attaches the share listener
        // to this dialog and the click listener to moreVideoAdapter; creating either one later
        // would make those calls fail.
        sharePopup = new ShareDialog(context);
        // 初始化视屏播放器
        initPlayer();
        // 绑定监听事件
        bindListeners();
        Logger.error("msgmsg", "OKKKKK");
    }

    /**
     * Every view registered here sends its clicks to onClick in this activity; the adapter and the
     * share dialog get their own listeners.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        typeView.setOnClickListener(this);
        classifyLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        classifyAction.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // 推荐视屏条目点击
        moreVideoAdapter.setClickListener(new VideoMoreAdapter.OnMoreItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, String category, VideoDetailModel.MoreListBean bean) {
                // Taps that come less than 500 ms after the last accepted one are ignored, which
                // is the same guard used by every click path in this class.
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                if (bean != null) {
                    String type = bean.getType();
                    int id = bean.getId();
                    // The item type picks the detail screen to open, and the numeric id is turned
                    // into a string with id + "". Types other than video, article and funding do
                    // nothing.
                    if (CommonUtils2.isEqualOrBothEmpty("video", type)) {
                        ActivityNavigator.startVideoDetailActivity(context, "MVA", id + "", 0);
                    } else if (CommonUtils2.isEqualOrBothEmpty("article", type)) {
                        ActivityNavigator.startArticleDetailActivity(context, "MVA", id + "", 0);
                    } else if (CommonUtils2.isEqualOrBothEmpty("funding", type)) {
                        ActivityNavigator.startCrowdfundingDetailActivity(context, "MVA", id + "", 0);
                    }
                }
            }
        });
        // 监听分享动作
        sharePopup.setListener(new ShareDialog.ShareListener() {
            @Override
            public void onShare(String type) {
                // Each case drops rapid taps and replaces a null shareContent with "". The two
                // WeChat cases call shareWebpage, with false for the moments entry and true for
                // the chat entry, and the other three open the share activity under their own type
                // key.
                switch (type) {
                    case "share_pengyouquan": {// 朋友圈
                        if (CommonUtils2.isRapidClick(500)) {
                            break;
                        }
                        if (shareContent == null) {
                            shareContent = "";
                        }
                        WeixinShare.getInstance(context).shareWebpage("video", vid, false, shareTitle, shareContent, shareImage);
                        break;
                    }
                    case "share_weixin": {// 微信
                        if (CommonUtils2.isRapidClick(500)) {
                            break;
                        }
                        if (shareContent == null) {
                            shareContent = "";
                        }
                        WeixinShare.getInstance(context).shareWebpage("video", vid, true, shareTitle, shareContent, shareImage);
                        break;
                    }
                    case "share_weibo": { // 微博
                        if (CommonUtils2.isRapidClick(500)) {
                            break;
                        }
                        if (shareContent == null) {
                            shareContent = "";
                        }
                        ActivityNavigator.startShareActivity(context, "share_weibo", "video", vid, shareTitle, shareContent, shareImage, 0);
                        break;
                    }
                    case "share_qq": {// QQ
                        if (CommonUtils2.isRapidClick(500)) {
                            break;
                        }
                        if (shareContent == null) {
                            shareContent = "";
                        }
                        ActivityNavigator.startShareActivity(context, "share_qq", "video", vid, shareTitle, shareContent, shareImage, 0);
                        break;
                    }
                    case "share_qqzone": {// QQ空间
                        if (CommonUtils2.isRapidClick(500)) {
                            break;
                        }
                        if (shareContent == null) {
                            shareContent = "";
                        }
                        ActivityNavigator.startShareActivity(context, "share_qqzone", "video", vid, shareTitle, shareContent, shareImage, 0);
                        break;
                    }
                    default:
                        break;
                }
                // Runs after the switch in every case, so the dialog closes even when the tap was
                // dropped as too fast or the type was unknown.
                sharePopup.dismissDialog();
            }
        });
    }

    // 初始化播放器
    private void initPlayer() {
        // 是否需要监听电量变化
        player.setIsNeedBatteryListen(true);
        // 是否需要监听网络变化
        player.setIsNeedNetChangeListen(true);
        // At this point videoUrl still holds its starting value, because the detail response has
        // not arrived yet.
        player.setDataSource(videoUrl, "标题2"); // 设置播放的url和名字
        player.setOnCompletionListener(new MNViderPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer, boolean isAutoFinish) {
                Logger.info("msgmsg", "播放完成----");
                // A finish that was not automatic stops here, so neither adUrl nor playback
                // changes.
                if (!isAutoFinish)
                {
                    return;
                }
                // 自动播放完成后清空广告地址，播放正片
                adUrl = "";
                // With adUrl now empty, playVideo takes the main-video branch. For example, with
                // adUrl "a" and videoUrl "v", the first call plays "a", its automatic finish plays
                // "v", and an automatic finish of "v" calls playVideo again and replays "v".
                playVideo();
            }
        });
        player.setOnNetChangeListener(new MNViderPlayer.OnNetChangeListener() {
            @Override
            public void onWifi(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onMobile(MediaPlayer mediaPlayer) { // 移动网络状态
                Toast.makeText(VedioDetailActivity.this, "请注意,当前网络状态切换为3G/4G网络", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNoAvailable(MediaPlayer mediaPlayer) { // 无网状态
                Toast.makeText(VedioDetailActivity.this, "当前网络不可用,检查网络设置", Toast.LENGTH_LONG).show();
            }
        });
        // Reset every time the player is set up, so a flag left set by an earlier screen cannot
        // trigger the restart in onResume.
        AppConfig.videoAdClicked = false;
        // 横竖屏切换及广告点击监听
        player.setOnPlayerCreatedListener(new MNViderPlayer.OnPlayerCreatedListener() {
            @Override
            public void onOrientationChanged(boolean isLand) {
                // The bottom action bar is hidden in landscape and shown again in portrait.
                if (isLand) {
                    bottomBar.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }

            // 暂停广告点击
            @Override
            public void onPauseAdClick() {
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                // pauseAd is null until a response arrives, and an empty link means the tap opens
                // nothing.
                if (pauseAd != null) {
                    String link = pauseAd.getLinkurl();
                    if (!TextUtils.isEmpty(link)) {
                        ActivityNavigator.startSystemUserProtocolActivity(context, "VDA", 2, link, "", 0);
                    }
                }
            }

            @Override
            public void onVideoAdClick() {
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                // 跳转到浏览详情
                if (videoAd != null) {
                    String link = videoAd.getLinkurl();
                    if (!TextUtils.isEmpty(link)) {
                        // Set before opening the link, so that onResume on return sees the flag
                        // and starts the main video in place of the rest of the ad.
                        AppConfig.videoAdClicked = true;
                        ActivityNavigator.startSystemUserProtocolActivity(context, "VDA", 2, link, "", 0);
                    }
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Without an id there is nothing to fetch, so the screen stays unfilled.
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        loadVideoDetail();
    }


    /**
     * 获取视屏数据
     */
    private void loadVideoDetail() {
        // Drops the call while a request is in flight, so the detail is never requested twice at
        // the same time.
        if (requesting) {
            return;
        }
        requesting = true;
        Map<String, String> params = new HashMap<>();
        params.put("id", vid);
        String userid = UserSession.getUserGuid();
        // A guest with no user guid is sent as "0".
        params.put("userid", TextUtils.isEmpty(userid) ? "0" : userid);
        ApiRequests.getVideoDetail("getInfo", params, new Response.Listener<VideoDetailModel>() {
            @Override
            public void onResponse(VideoDetailModel vedioDetailModel) {
                handleDetail(vedioDetailModel);
            }

            // Clears the in-flight flag before rendering, so a later reload is not blocked even if
            // rendering throws.
            public void handleDetail(VideoDetailModel vedioDetailModel) {
                Logger.error("TAG", "获取视频详情信息:" + vedioDetailModel.toString());
                requesting = false;
                showVideoDetail(vedioDetailModel);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only logs the failure and clears the flag, so the screen stays as it was and
                // nothing is shown to the user.
                requesting = false;
                Logger.error("msgmsg", "获取视频信息失败");
                if (volleyError != null) {
                    Logger.error("msgmsg", "获取视频信息失败原因" + volleyError.getMessage(), volleyError);
                }
            }
        });
    }

    /**
     * 显示视屏详情内容
     */
    private void showVideoDetail(VideoDetailModel vedioDetailModel) {
        if (vedioDetailModel == null) {
            return;
        }
        // One try covers all of the rendering; an exception in any step skips the remaining steps,
        // including playVideo, and only prints a stack trace.
        try {
            Logger.error("msgmsg", vedioDetailModel.toString());
            // 获取数据
            videoData = vedioDetailModel.getData();
            column = vedioDetailModel.getColumn();
            category = vedioDetailModel.getCategory();
            videoAd = vedioDetailModel.getVideo_ad();
            pauseAd = vedioDetailModel.getPause_ad();
            List<VideoDetailModel.MoreListBean> moreList = vedioDetailModel.getMorelist();
            // A null list leaves whatever items the adapter already has.
            if (moreList != null) {
                moreVideoAdapter.setItems(moreList); // 【更多视屏】
            }
            String pauseBannerUrl = null;
            if (pauseAd != null) {
                pauseBannerUrl = pauseAd.getUrl();
                // The pause-banner address is handed to the player whenever a pause ad is present.
                if (player != null) {
                    player.setPaseAdUrl(pauseBannerUrl);
                }
            }
            // With no video ad, adUrl keeps its previous value, which is "" on a first load, so
            // playback goes straight to the main video.
            if (videoAd != null) {
                adUrl = videoAd.getUrl();
            }
            // 数据显示到视图
            if (videoData != null) {
                // Overwritten even when the server sends no address; playVideo then falls through
                // to its "no video" toast unless an ad is set.
                videoUrl = videoData.getVideo();
                String title = videoData.getTitle();
                String date = videoData.getDate();
                int commentnum = videoData.getCommentnum(); // 评论数
                int lovenum = videoData.getLovenum(); // 点赞数
                int readnum = videoData.getReadnum(); // 看过数
                shareImage = videoData.getImage();
                shareContent = videoData.getSummry();
                shareTitle = videoData.getTitle();
                contentUrl = videoData.getContent_url();
                // With a body URL, the related list appears only after that page finishes loading;
                // without one it is shown right away.
                if (!TextUtils.isEmpty(contentUrl)) {
                    loadWebContent(contentUrl);
                } else {
                    moreVideoTitle.setVisibility(View.VISIBLE); // 显示更多视频列表
                    moreVideoList.setVisibility(View.VISIBLE); // 显示更多视频列表
                }

                // Any non-zero value shows the liked icon; zero leaves the layout's default icon.
                if (videoData.getIslove() != 0) {
                    loveIcon.setImageResource(R.drawable.btn_like_pressed);
                }
                // Negative counts leave the label as it is. For example, lovenum 12 produces "喜欢 (
                // 12 )", and the comment and view counts follow the same pattern.
                if (lovenum >= 0) {
                    loveCount.setText("喜欢 ( " + lovenum + " )");
                }
                if (commentnum >= 0) {
                    commentCount.setText("评论 ( " + commentnum + " )");
                }
                if (readnum >= 0) {
                    showCount.setText("浏览 ( " + readnum + " )");
                }
                titleView.setText(title);
                timeView.setText(date);
            }

            if (column != null) {
                String icon = column.getImage();
                ImageLoader2.loadCenterCropImage(context, icon, classifyIcon,
                        classifyIcon.getWidth());
                String name = column.getTitle();
                classifyName.setText(name);
                // Only the value 1 shows the subscribed text; any other value shows the subscribe
                // text.
                if (column.getSubscriber() == 1) {
                    classifyAction.setText(context.getResources().getString(R.string.avd_acted));
                } else {
                    classifyAction.setText(context.getResources().getString(R.string.avd_act));
                }
            }
            if (category != null) {
                typeView.setText(category.getTitle());
            }
            // 开始播放视屏
            playVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅
     */
    private void subscribeColumn(String cid, final boolean subscribe) {
        String userid = UserSession.getUserGuid();
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("column", cid);
        // onClick has already flipped column.subscriber and the label before this call, and
        // neither callback changes them back; only a ret of 0 produces a toast.
        ApiRequests.changeSubscription("userSub", subscribe, params, new Response.Listener<NetBean>() {
            @Override
            public void onResponse(NetBean netBean) {
                handleResult(netBean);
            }

            public void handleResult(NetBean netBean) {
                if (netBean != null) {
                    Logger.info("msgmsg", "订阅、取消订阅的数据:" + netBean.toString());
                    // A ret of 0 counts as success; any other value is ignored without a message.
                    if (netBean.getRet() == 0) {
                        if (subscribe) {
                            ToastUtil.show("订阅成功");
                        } else {
                            ToastUtil.show("取消订阅成功");
                        }
                    }
                } else {
                    Logger.error("msgmsg", "订阅、取消订阅数据存在问题，待查:");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error("msgmsg", "订阅、取消订阅的数据失败");
                if (volleyError != null) {
                    Logger.error("msgmsg", "订阅、取消订阅的数据原因" + volleyError.getMessage(), volleyError);
                }
            }
        });
    }

    /**
     * 赞一个
     */
    private void submitLove(String vid) {
        // The parameter shadows the field of the same name; onClick passes that field.
        String userid = UserSession.getUserGuid();
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("id", vid);
        params.put("type", "video");
        ApiRequests.submitLove("submitlove", params, new Response.Listener<NetBean>() {
            @Override
            public void onResponse(NetBean netBean) {
                handleResult(netBean);
            }

            public void handleResult(NetBean netBean) {
                if (netBean != null) {
                    Logger.info("msgmsg", "点赞的数据:" + netBean.toString());
                    // Like the subscribe call, the icon and count have already been updated by
                    // onClick, and only a ret of 0 shows a toast.
                    if (netBean.getRet() == 0) {
                        ToastUtil.show("点赞成功");
                    }
                } else {
                    Logger.error("msgmsg", "点赞数据存在问题，待查:");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error("msgmsg", "点赞的数据失败");
                if (volleyError != null) {
                    Logger.error("msgmsg", "点赞的数据原因" + volleyError.getMessage(), volleyError);
                }
            }
        });
    }

    /**
     * 执行播放视屏
     */
    private void playVideo() {
        try {
            // The ad URL wins whenever it is non-empty; the main video plays only once adUrl has
            // been cleared or was never set.
            if (!TextUtils.isEmpty(adUrl)) {
                // 更改播放器封面图片地址为首帧
                player.setFirstVedioImg(adUrl);
                // 开始播放
                player.startPlay(adUrl, "广告", true); // 设置播放视频的Url
            } else if (!TextUtils.isEmpty(videoUrl)) {
                player.setFirstVedioImg(videoUrl);
                // The title shown by the player is read from titleView, which showVideoDetail
                // fills before it calls this method.
                player.startPlay(videoUrl, titleView.getText().toString(), false); // 设置播放视频的Url
            } else {
                // Reached when both URLs are null or empty.
                ToastUtil.show("无视频可加载");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载网页数据
     */
    private void loadWebContent(String url) {
        try {
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript and file access are enabled and caching is turned off before the page
            // loads, so each visit fetches the body again.
            webView.loadUrl(url);
            // The setter exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            //系统API中提供了WebViewClient类
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only the finish of the original content page reveals the related list; later
                    // pages reached through links do not trigger it again.
                    if (CommonUtils2.isEqualOrBothEmpty(url, contentUrl)) {
                        showMoreVideos();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.info("msgmsgweb", "url" + url);
                    // The room values are taken by position. For
                    // "...gotoAppLiveCtr?roomId=12&roomType=3", typeStart is the index of
                    // "&roomType=" plus its 10 characters, which gives "3", and roomId is read
                    // from after "roomId=" (7 characters) up to "&roomType=", which gives "12".
                    // This relies on roomId coming before roomType, and both values are only
                    // logged.
                    if (url.contains("/gotoAppLiveCtr?")) {
                        int typeIndex = url.lastIndexOf("&roomType=");
                        int typeStart = typeIndex + 10;
                        String type = url.substring(typeStart, url.length());
                        Logger.info("msghcf", "type" + type);
                        int idIndex = url.lastIndexOf("roomId=");
                        String roomId = url.substring(idIndex + 7, typeIndex);
                        Logger.info("msghcf", "roomid" + roomId);
                    } else if (url.contains("/backGotoApp")) {
                        // This marker URL closes the activity instead of loading anything.
                        goBack();
                    } else {
                        // Any other link is loaded in this same WebView; returning true below
                        // tells the WebView not to handle the URL itself.
                        view.loadUrl(url);
                    }
                    return true;
                }
            });

            //WebChromeClient类主要是辅助WebView处理JavaScript对话框，网站图标，网站标题以及网页加载进度等
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Adds nothing beyond the default progress handling.
                    super.onProgressChanged(view, newProgress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMoreVideos() {
        // Checked once before the delay starts, not again when the views are changed afterwards.
        if (isFinishing()) {
            return;
        }
        // The worker thread waits one second and then posts the visibility change to the UI
        // thread, because views may only be touched there.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreVideoTitle.setVisibility(View.VISIBLE); // 显示更多视频列表
                            moreVideoList.setVisibility(View.VISIBLE); // 显示更多视频列表
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // 控制播放器切换为小屏
        if (player.isFullScreen()) {
            // In full screen, back returns to portrait instead of leaving the screen.
            player.setOrientationPortrait();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground; onResume restarts it only
        // in the ad-link case.
        player.pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so the restart happens only once, and the main video starts
        // directly in place of the rest of the ad.
        if (AppConfig.videoAdClicked) {
            AppConfig.videoAdClicked = false;
            if (!TextUtils.isEmpty(videoUrl)) {
                player.setFirstVedioImg(videoUrl);
                player.startPlay(videoUrl, titleView.getText().toString(), false); // 设置播放视频的Url
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume keys are consumed here and change the player's volume through
                // setVoice.
                player.setVoice(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                player.setVoice(false);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Returning true in both branches keeps the default back handling from running, so
                // the back key leaves through goBack, or first drops full screen.
                if (player.isFullScreen()) {
                    player.setOrientationPortrait();
                    return true;
                } else {
                    goBack();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     *  执行onDestroy时，释放播放器资源
     */
    @Override
    protected void onDestroy()
    {
        // The player is released and the field set to null before the WebView is released and
        // super.onDestroy runs.
        if (player != null) {
            player.destroyVideo();
            player = null;
        }
        // An open share dialog is closed so it does not outlive the activity.
        if (sharePopup!=null&&sharePopup.isShowing()) {
            sharePopup.dismissDialog();
        }
        // 释放WebView
        releaseWebView();
        super.onDestroy();
    }


    private void releaseWebView() {
        if (webView != null) {
            // Child views are removed before destroy so the WebView is torn down empty.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_vedio_detail;
    }

    /**
     * 返回当前页面
     */
    public void goBack() {
        // Leaving the screen is done only by finishing this activity; both the back button and the
        // web page's return URL come here.
        finish();
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Each case checks the rapid-tap guard first, where present; returning early there has the
        // same effect as break.
        switch (v.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.iv_share: // 分享
                if (!CommonUtils2.isRapidClick(500)) {
                    sharePopup.showFullScreen();
                }
                break;
            case R.id.tv_classify_act: // 订阅
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                // Only a checkLogin result of 0 lets the subscribe action go on; any other value
                // stops it.
                if(checkLogin(context, "VDA")!=0){
                    break;
                }
                if (column != null) {
                    int id = column.getId();
                    int subscriber = column.getSubscriber();
                    // The model and label are flipped at once, before the server replies, and the
                    // new state decides whether subscribeColumn subscribes or unsubscribes.
                    if (subscriber == 0) {
                        column.setSubscriber(1);
                        classifyAction.setText("已订阅");
                        subscribeColumn("" + id, true);
                    } else {
                        column.setSubscriber(0);
                        classifyAction.setText("订阅");
                        subscribeColumn("" + id, false);
                    }
                }
                break;
            case R.id.tv_type: // 视频分类 BY分类名
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                if (category != null) {
                    int cid = category.getId();
                    // Opens the category's screen by its id; the column branch below uses the same
                    // call with false.
                    ActivityNavigator.startColumnDetailActivity(context, "VDA", cid, true, 0);
                }
                break;
            case R.id.ll_classify: // 进入栏目的详情页面
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                if(checkLogin(context, "VDA")!=0){
                    break;
                }
                if (column != null) {
                    int cid = column.getId();
                    ActivityNavigator.startColumnDetailActivity(context, "VDA", cid, false, 0);
                }
                break;
            case R.id.ll_love: // 点赞按钮
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                if(checkLogin(context, "VDA")!=0){
                    break;
                }
                if (videoData != null) {
                    int islove = videoData.getIslove();
                    int lovenum = videoData.getLovenum();
                    // Only liking is possible: once islove is non-zero the tap does nothing. For
                    // example, lovenum 5 becomes 6 and the label shows "喜欢 ( 6 )" before the
                    // request is sent.
                    if (islove == 0) {
                        videoData.setIslove(1);
                        videoData.setLovenum(++lovenum);
                        loveIcon.setImageResource(R.drawable.btn_like_pressed);
                        loveCount.setText("喜欢 ( " + lovenum + " )");
                        submitLove(vid);
                    }
                }
                break;

            case R.id.ll_cmmt: // 打开评论区域
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                // Opens the comments without a login check, using "ADA" as its source tag.
                ActivityNavigator.startCommentActivity(context, "ADA", "video", vid, 0);
                break;
            default:
                break;
        }
    }
}
