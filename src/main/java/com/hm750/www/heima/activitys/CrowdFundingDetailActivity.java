/*
 * Shows one crowdfunding item. loadData fetches the detail for the id passed in the intent extra
 * "vid". showDetail then fills the header, progress figures, counters and the three web pages of a
 * swipeable pager, and calls playVideo. When the response carries a video ad, the ad plays first;
 * the completion listener clears its URL and plays the main video. A click on the ad sets the
 * shared AppConfig.videoAdClicked flag, so onResume restarts the main video on return. The field
 * data holds the last loaded detail and is read and updated by the like and support handlers.
 * initView needs the context set in initData, and onViewReady needs the views bound in initView.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.WeixinShare;
import com.hm750.www.heima.models.CrowdFundingModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.views.CircleNumBgNTextView;
import com.hm750.www.heima.views.CrowdfundingLiearLayout;
import com.hm750.www.heima.views.DefaultIndicator;
import com.hm750.www.heima.views.MNViderPlayer;
import com.hm750.www.heima.views.ShareDialog;
import com.hm750.www.heima.views.mprogress.MProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 众筹详情页
 */

public class CrowdFundingDetailActivity extends BaseNActivity implements View.OnClickListener{
    /**
     * Set to this activity in initData; initView and every later handler rely on it being
     * non-null.
     */
    private Context context;

    private RelativeLayout titleLayout;
    private ImageView backIcon;
    private TextView backText;
    private ImageView nextIcon;
    private TextView nextText;
    private TextView titleView;

    private RelativeLayout bottomLayout;
    private LinearLayout loveLayout;
    private ImageView loveIcon;
    private TextView loveText;

    private LinearLayout commentLayout;
    private ImageView commentIcon;
    private TextView commentText;

    private LinearLayout showLayout;
    private ImageView showIcon;
    private TextView showText;

    private TextView supportText;

    private CrowdfundingLiearLayout pagerLayout;

    private MNViderPlayer videoPlayer;

    private RelativeLayout userLayout;
    private ImageView userIcon;
    private TextView userName;
    private TextView userTime;

    private LinearLayout contentLayout;
    private TextView contentTitle;
    private TextView contentText;

    private RelativeLayout progressLayout;
    private MProgressBar progressBar;
    private CircleNumBgNTextView progressText;

    private TextView monLabel;
    private TextView monNum;

    private TextView peopleLabel;
    private TextView peopleNum;

    private TextView endTimeLabel;
    private TextView endTimeNum;

    private DefaultIndicator indicator;

    /**
     * One entry per pager page, in the same order as the three URLs that showDetail hands to the
     * pager (content, introduce, update log).
     */
    private String[] tabTitles = new String[]{"","",""};

    /**
     * Taken from the "vid" intent extra. Used as the detail request key, the like target, and the
     * id passed to the share, comment and support screens.
     */
    private String contentId;//分享的id
    private String image;//图片
    private String summary;//简介
    private String title;//标题

    private ShareDialog shareDialog;

    /**
     * True while a detail request is in flight. requestDetail drops calls while it is set, and
     * both callbacks clear it.
     */
    private boolean loading;

    //视频
    private String videoUrl = "ss";
    /**
     * Video ad from the last successful response. It is read by onVideoAdClick to find its link,
     * and is null until then or when the response has none.
     */
    private CrowdFundingModel.VideoAdBean videoAd;
    /**
     * URL of the pre-roll ad. playVideo plays this instead of videoUrl while it is non-empty; the
     * completion listener empties it after a successful play so the next call plays the main
     * video.
     */
    private String videoAdUrl = "";

    /**
     * Pause-screen ad from the last response. Its image goes to the player in showDetail, and its
     * link is opened by onPauseAdClick.
     */
    private CrowdFundingModel.PauseAdBean pauseAd;
    /**
     * Last successfully loaded detail, null until showDetail runs with ret 0 and a data block.
     * onClick reads it and updates its like state in place.
     */
    CrowdFundingModel.DataBean data;

    @Override
    public int getLayoutId() {
        return R.layout.act_crowdfunding_detail;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initData() {
        context = this;
        // Null when the extra is absent; it is then passed as-is into the request and share
        // parameters.
        contentId = getIntent().getStringExtra("vid");

    }

    @Override
    public void initView() {
        titleLayout = (RelativeLayout)findViewById(R.id.rl_title_root);
        titleLayout.setBackgroundResource(R.color.app_white);

        backIcon = (ImageView)findViewById(R.id.iv_back);
        backText = (TextView)findViewById(R.id.tv_back);
        nextIcon = (ImageView)findViewById(R.id.iv_next);
        nextText = (TextView)findViewById(R.id.tv_next);
        titleView = (TextView)findViewById(R.id.tv_title);

        // Sets the back arrow and the share icon in the title bar with an empty title. The share
        // icon is what nextIcon's click later opens the share dialog from.
        AppConfig.bindViews(backText,null,backIcon, R.drawable.back3,
                titleView,"",
                nextText,null,nextIcon, R.drawable.share2f);

        bottomLayout = (RelativeLayout)findViewById(R.id.rl_btm);
        loveLayout = (LinearLayout)findViewById(R.id.ll_love);
        loveIcon = (ImageView)findViewById(R.id.iv_love_am);
        loveText = (TextView)findViewById(R.id.tv_love_am);

        commentLayout = (LinearLayout)findViewById(R.id.ll_cmmt);
        commentIcon = (ImageView)findViewById(R.id.iv_cmmt_am);
        commentText = (TextView)findViewById(R.id.tv_cmmt_am);

        showLayout = (LinearLayout)findViewById(R.id.ll_show);
        showIcon = (ImageView)findViewById(R.id.iv_show_am);
        showText = (TextView)findViewById(R.id.tv_show_am);

        supportText = (TextView)findViewById(R.id.tv_support);

        pagerLayout = (CrowdfundingLiearLayout)findViewById(R.id.cfll_acfd);

        videoPlayer = (MNViderPlayer)findViewById(R.id.mn_videoplayer);
        // Uses the pixel value of 60dp for the current screen density, so the offset scales with
        // the device.
        videoPlayer.setMoveY(CommonUtils.dpToPx(context,60));
        // Must follow the findViewById above because initPlayer configures videoPlayer directly.
        initPlayer();

        userLayout = (RelativeLayout)findViewById(R.id.rl_user);
        userIcon = (ImageView)findViewById(R.id.iv_user_icon);
        userName = (TextView)findViewById(R.id.tv_user_name);
        userTime = (TextView)findViewById(R.id.tv_user_time);

        contentLayout = (LinearLayout)findViewById(R.id.ll_content);
        contentTitle = (TextView)findViewById(R.id.tv_content_title);
        contentText = (TextView)findViewById(R.id.tv_content);

        progressLayout = (RelativeLayout)findViewById(R.id.rl_progress);
        progressBar = (MProgressBar)findViewById(R.id.mpb_progress);
        progressText = (CircleNumBgNTextView) findViewById(R.id.tv_progress);
        // Draws the percentage label with a one-pixel green border and white paint; showDetail
        // later fills in its text.
        progressText.setBoundColor(Color.GREEN);
        progressText.setBoundWidth(1);
        progressText.setPaintColor(Color.WHITE);

        monLabel = (TextView)findViewById(R.id.tv_mon);
        monNum = (TextView)findViewById(R.id.tv_mon_num);

        peopleLabel = (TextView)findViewById(R.id.tv_people);
        peopleNum = (TextView)findViewById(R.id.tv_people_num);

        endTimeLabel = (TextView)findViewById(R.id.tv_endtime);
        endTimeNum = (TextView)findViewById(R.id.tv_endtime_num);

        indicator = (DefaultIndicator) findViewById(R.id.di_tab);
        // The indicator starts on tab 0 to match the pager's first page; onViewReady then keeps
        // the two in sync.
        indicator.setTitles(tabTitles);
        indicator.setTabColors(Color.GREEN, 0xFF686868);
        indicator.setSelectTab(0);

        shareDialog = new ShareDialog(context);
    }
    /**
     * 播放器的配置
     */
    private void initPlayer() {

        //不需要监听电量和网络变化
        videoPlayer.setIsNeedBatteryListen(false);
        videoPlayer.setIsNeedNetChangeListen(false);

        // Binds whatever videoUrl holds at this point, before any detail has loaded; showDetail
        // later replaces the field and playVideo starts the real stream.
        videoPlayer.setDataSource(videoUrl,"");

        videoPlayer.setOnCompletionListener(new MNViderPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp, boolean isSucess) {
                Logger.info("","");
                // Only a successful finish moves on. Example: an ad plays with isSucess true,
                // videoAdUrl becomes empty, and playVideo then takes its else branch and plays
                // videoUrl with the title text.
                if (isSucess){
                    videoAdUrl = "";
                    playVideo();
                }
            }
        });
        //点击视频广告离开后，返回时重新播放正片
        AppConfig.videoAdClicked = false;
        videoPlayer.setOnPlayerCreatedListener(new MNViderPlayer.OnPlayerCreatedListener() {
            @Override
            public void onOrientationChanged(boolean mode) {
                // true hides the title and bottom bars so the player can fill the screen; false
                // shows them again.
                if (mode){
                    titleLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }else {
                    titleLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPauseAdClick() {
                // Ignored when isRapidClick(500) reports a rapid repeat, when no pause ad has
                // loaded, or when its link is empty.
                if (!CommonUtils2.isRapidClick(500)&&pauseAd!=null){
                    String url = pauseAd.getLinkurl();
                    if (!TextUtils.isEmpty(url)){
                        ActivityNavigator.startSystemUserProtocolActivity(context,"",2,
                                url,"",0);
                    }
                }
            }

            @Override
            public void onVideoAdClick() {
                if (!CommonUtils2.isRapidClick(500)&&videoAd!=null){
                    String url = videoAd.getLinkurl();
                    if (!TextUtils.isEmpty(url)){
                        // Set before leaving, so onResume on this activity sees it and restarts
                        // the main video instead of the ad.
                        AppConfig.videoAdClicked = true;
                        ActivityNavigator.startSystemUserProtocolActivity(context,"",2,
                                url,"",0);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so that one ad click causes exactly one restart. videoUrl is
        // still checked because the detail may not have supplied a video.
        if (AppConfig.videoAdClicked){
            AppConfig.videoAdClicked = false;
            if (!TextUtils.isEmpty(videoUrl)){
                videoPlayer.setFirstVedioImg(videoUrl);
                videoPlayer.startPlay(videoUrl,titleView.getText().toString(),false);
            }
        }
    }

    /**
     * Chooses between the ad and the main video. A non-empty videoAdUrl plays with the ad flag
     * true and an empty title. Otherwise videoUrl plays with the current title text, or a toast is
     * shown when it is empty. Any exception from the player is caught and only printed.
     */
    private void playVideo() {
        try {
            if (!TextUtils.isEmpty(videoAdUrl)){
                Logger.info(""+videoAdUrl);
                videoPlayer.setFirstVedioImg(videoAdUrl);
                videoPlayer.startPlay(videoAdUrl,"",true);
            }else {
                Logger.info(""+videoUrl);
                if (!TextUtils.isEmpty(videoUrl)){
                    videoPlayer.setFirstVedioImg(videoUrl);
                    videoPlayer.startPlay(videoUrl,titleView.getText().toString(),false);
                }else {
                    ToastUtil.show("\u65e0\u89c6\u9891\u53ef\u52a0\u8f7d");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Listeners are attached here rather than in initView, so all views are already bound when
        // they are registered.
        commentLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        supportText.setOnClickListener(this);
        nextIcon.setOnClickListener(this);

        pagerLayout.setOnRefreshListener(new CrowdfundingLiearLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Completes the pull-to-refresh at once; no new detail request is made from here.
                Logger.error("","onRefresh");
                pagerLayout.setOnRefreshingComplete();
            }
        });

        pagerLayout.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards the scroll fraction so the indicator moves with the swipe. Example:
                // position 0 with offset 0.5 places it halfway toward tab 1.
                if(indicator!=null) {
                    indicator.updateScroll(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if(indicator!=null) {
                    indicator.setSelectTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indicator.setOnItemClickListener(new DefaultIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps on a tab drive the pager, and the page listener above drives the indicator
                // back, so the two stay on the same index.
                if (pagerLayout.viewPager!=null){
                    pagerLayout.viewPager.setCurrentItem(position,true);
                }
            }
        });

        shareDialog.setListener(new ShareDialog.ShareListener() {
            @Override
            public void onShare(String value) {
                // Each target first turns a null summary into an empty string, because summary is
                // null until showDetail sets it or when the detail has none. Each share is skipped
                // when isRapidClick(500) reports a rapid repeat.
                switch (value){
                    case "share_pengyouquan"://朋友圈
                        if(!CommonUtils2.isRapidClick(500)){
                            if (CrowdFundingDetailActivity.this.summary==null){
                                CrowdFundingDetailActivity.this.summary = "";
                            }
                            // The two branches that use WeixinShare differ only in the boolean
                            // argument, which is false here and true in the next case.
                            WeixinShare.getInstance(context).shareWebpage("funding",contentId,false,
                                    title,summary, image);
                        }
                        break;
                    case "share_weixin"://微信
                        if(!CommonUtils2.isRapidClick(500)){
                            if (CrowdFundingDetailActivity.this.summary==null){
                                CrowdFundingDetailActivity.this.summary = "";
                            }
                            WeixinShare.getInstance(context).shareWebpage("funding",contentId,true,
                                    title,summary, image);
                        }
                        break;
                    case "share_weibo"://微博
                        if(!CommonUtils2.isRapidClick(500)){
                            if (CrowdFundingDetailActivity.this.summary==null){
                                CrowdFundingDetailActivity.this.summary = "";
                            }
                            ActivityNavigator.startShareActivity(context,"share_weibo","funding",
                                    contentId,title,summary,image,0);
                        }
                        break;
                    case "share_qq"://qq
                        if(!CommonUtils2.isRapidClick(500)){
                            if (CrowdFundingDetailActivity.this.summary==null){
                                CrowdFundingDetailActivity.this.summary = "";
                            }
                            ActivityNavigator.startShareActivity(context,"share_qq","funding",
                                    contentId,title,summary,image,0);
                        }
                        break;
                    case "share_qqzone"://qq空间
                        if(!CommonUtils2.isRapidClick(500)){
                            if (CrowdFundingDetailActivity.this.summary==null){
                                CrowdFundingDetailActivity.this.summary = "";
                            }
                            ActivityNavigator.startShareActivity(context,"share_qqzone","funding",
                                    contentId,title,summary,image,0);
                        }
                        break;
                }
                // Runs for every value, including ones no case matches, so any choice closes the
                // dialog.
                shareDialog.dismissDialog();
            }
        });
    }

    @Override
    public void loadData() {
        requestDetail();
    }

    /**
     * 详情的获取
     */
    private void requestDetail() {
        // Drops a call while an earlier one is still waiting. Example: two quick loadData calls
        // send one request, and the second call is a no-op until a callback resets the flag.
        if (!loading){
            loading = true;
            Map<String,String> params = new HashMap<>();
            // Sends the user's guid alongside the content id; the response's like state
            // (getIslove) is read per user in showDetail.
            params.put("",contentId);
            params.put("userid", UserSession.getUserGuid());
            ApiRequests.getFundingInfo("fundinginfo", params, new Response.Listener<CrowdFundingModel>() {
                @Override
                public void onResponse(CrowdFundingModel response) {
                    // Cleared before showDetail, so the flag is reset even if display throws.
                    loading = false;
                    showDetail(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request leaves the page unfilled and allows a later requestDetail
                    // to retry.
                    loading = false;
                    Logger.error("","");
                    if (error!=null){
                        Logger.error("",""+error.getMessage(),error);
                    }
                }
            });
        }
    }

    /**
     * 显示数据
     * @param model
     */
    private void showDetail(CrowdFundingModel model) {
        try {
            // Only ret 0 is treated as success. Any other ret, a null model or an exception leaves
            // the page as it was and does not start playback.
            if (model!=null&&model.getRet()==0){
                // This local name shadows the field; the field is assigned only when the block is
                // non-null.
                CrowdFundingModel.DataBean data = model.getData();
                videoAd = model.getVideo_ad();
                pauseAd = model.getPause_ad();
                if (pauseAd!=null){//暂停广告
                    String imgUrl = pauseAd.getUrl();
                    if (videoPlayer!=null){
                        // Only the ad image URL goes to the player here; the link stays in pauseAd
                        // for onPauseAdClick.
                        videoPlayer.setPaseAdUrl(imgUrl);
                    }
                }

                if (videoAd!=null){//视屏广告
                    // If the response has no video ad, any earlier value is kept, so playVideo
                    // below would still play it first.
                    videoAdUrl = videoAd.getUrl();
                }

                if (data!=null){//众筹
                    this.data = data;
                    userName.setText(data.getUsername());//来自用户名字
                    userTime.setText(data.getDate());//来自用户时间
                    contentTitle.setText(data.getTitle());//标题
                    image = data.getImage();//分享的图片
                    summary  = data.getSummry();//简介
                    title = data.getTitle();//标题

                    contentText.setText(data.getSummry());//简介

                    int commentNum = data.getCommentnum();//评论数
                    int loveNum = data.getLovenum();//点赞数
                    // Any non-zero value counts as already liked. A zero leaves the icon as the
                    // layout set it.
                    if (data.getIslove()!=0){//是否点赞
                        loveIcon.setImageResource(R.drawable.btn_like_pressed);
                    }

                    // Negative counts leave the label unchanged. Example: loveNum 12 shows "12 )".
                    if (loveNum>=0){//点赞数
                        loveText.setText(""+loveNum+" )");
                    }
                    if (commentNum>=0){//评论数
                        commentText.setText(""+commentNum+" )");
                    }

                    double rate = data.getRate();//进度
                    int amount = data.getAmount();//额度
                    int remaining = data.getRemaining();//剩余
                    int funderNum = data.getFunder_num();

                    // rate is a percentage and the bar takes a fraction. Example: rate 45.5 gives
                    // 0.455 on the bar and "45.5%" in the label.
                    progressBar.setCurNum((float)rate/100);
                    progressText.setText(rate+"%");

                    monNum.setText(""+amount);
                    peopleNum.setText(""+funderNum);
                    // Zero or negative remaining shows empty text; otherwise the number itself,
                    // e.g. 7 shows "7".
                    if (remaining<=0){
                        endTimeNum.setText("");
                    }else {
                        endTimeNum.setText(remaining+"");
                    }

                    String headImg = data.getHeadimg();
                    ImageLoader2.loadAvatarNoCache(context,headImg,userIcon,
                            userIcon.getWidth());
                    // Replaces the URL that initPlayer bound, so the playVideo call below uses the
                    // loaded address.
                    videoUrl = data.getVideo();//视频的地址
                    Logger.info("TAGGGG",videoUrl);

                    String content = data.getContent_url();
                    // Each of the three page URLs falls back to a fixed default when the detail
                    // leaves it empty.
                    content = TextUtils.isEmpty(content)?
                            "http://h5.app.example/funding_content.php?id=6&type=content":content;

                    String introduce = data.getIntroduce_url();
                    introduce = TextUtils.isEmpty(introduce)?
                            "http://h5.app.example/funding_content.php?id=6&type=introduce":introduce;

                    String updatelog = data.getUpdate_log_rul();
                    updatelog = TextUtils.isEmpty(updatelog)?
                            "http://h5.app.example/funding_content.php?id=6&type=update_log":updatelog;

                    // The order content, introduce, update log must match tabTitles and the
                    // indicator, since tab index and pager position are used interchangeably.
                    List<String> datas = new ArrayList<>();

                    datas.add(content);
                    datas.add(introduce);
                    datas.add(updatelog);
                    pagerLayout.setDataToWeb(datas);
                }
                // Runs whenever ret is 0, even with no data block; videoUrl then keeps its earlier
                // value.
                playVideo();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 提交点赞
     * @param id
     */
    private void submitLove(String id) {

        // The like request pairs the current user guid with the item id and the type "funding",
        // the same type string the share and comment calls use.
        String userId = UserSession.getUserGuid();
        Map<String,String> params = new HashMap<>();
        params.put("userid",userId);
        params.put("",id);
        params.put("type","funding");

        ApiRequests.submitLove("submitlove", params, new Response.Listener<NetBean>() {
            @Override
            public void onResponse(NetBean response) {
                // The success callback only logs and shows a toast. The icon and count were
                // already changed in onClick before this request was sent.
                if (response!=null){
                    Logger.info("",""+response.toString());
                    if (response.getRet()==0){
                        ToastUtil.show("");
                    }
                }else {
                    Logger.error("","");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error("","\u70b9\u8d5e\u7684\u6570\u636e\u5931\u8d25");
                if (volleyError!=null){
                    Logger.error("","\u70b9\u8d5e\u7684\u6570\u636e\u539f\u56e0" +
                            volleyError.getMessage(),volleyError);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back://后退
                // Back arrow and back key both end in finish through finishActivity.
                finishActivity();
                break;
            case R.id.iv_next://分享
                shareDialog.showFullScreen();
                break;
            case R.id.ll_love://点赞
                // Each guard must pass in turn: not a rapid repeat, checkLogin returning 0, and
                // loaded data.
                if (!CommonUtils2.isRapidClick(500)){
                    if (checkLogin(context, "")==0){
                        if (data!=null){
                            int isLove = data.getIslove();
                            int loveNum = data.getLovenum();
                            // Liking is one-way: once getIslove is non-zero, further taps do
                            // nothing. Example: count 12 and not liked becomes liked with 13 shown
                            // as "13 )", and the request is sent.
                            if (isLove==0){//未点赞的情况下，可进行点赞操作
                                data.setIslove(1);
                                data.setLovenum(++loveNum);

                                loveIcon.setImageResource(R.drawable.btn_like_pressed);
                                loveText.setText(""+loveNum+" )");
                                submitLove(contentId);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_cmmt://评论
                if(!CommonUtils2.isRapidClick(500)){
                    ActivityNavigator.startCommentActivity(context,"","funding",contentId,0);
                }
                break;
            case R.id.tv_support://众筹
                if(!CommonUtils2.isRapidClick(500)){
                    if (checkLogin(context, "")==0){
                        // Defaults to 0 when no detail has loaded, so the support screen still
                        // opens with a remaining value.
                        int remaining = 0;

                        if (data!=null){
                            remaining = data.getRemaining();
                        }
                        ActivityNavigator.startSupportActivity(context,"",contentId,remaining,0);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Full-screen playback is left first; only a second back press from portrait leaves the
        // activity.
        if (videoPlayer.isFullScreen()){
            videoPlayer.setOrientationPortrait();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and routed to the player. Back is also consumed here: it
        // returns to portrait from full screen or finishes, so the system default for these keys
        // does not run.
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP://音量+
                videoPlayer.setVoice(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN://音量-
                videoPlayer.setVoice(false);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if(videoPlayer.isFullScreen()){
                    videoPlayer.setOrientationPortrait();
                }else {
                    finishActivity();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Single exit point shared by the back arrow and the back key.
     */
    private void finishActivity(){
        finish();
    }

    //销毁webview
    private void destroyWebViews(){
        try{
            // Walks only the pager's currently attached children and destroys any tagged WebView
            // found in each. Exceptions are caught so teardown in onDestroy continues.
            if (pagerLayout.viewPager!=null){
                int childrenCount = pagerLayout.viewPager.getChildCount();
                for (int i = 0;i<childrenCount;i++){
                    View childView = pagerLayout.viewPager.getChildAt(i);
                    if (childView!=null){
                        View webView = childView.findViewWithTag("");
                        if (webView!=null&&webView instanceof WebView){
                            ((WebView) webView).destroy();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null-checked because onDestroy clears videoPlayer.
        if (videoPlayer!=null){
            videoPlayer.pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released and nulled before the dialog and web views are torn down, and
        // super.onDestroy runs last.
        if (videoPlayer!=null){
            videoPlayer.destroyVideo();
            videoPlayer = null;
        }
        if (shareDialog!=null&&shareDialog.isShowing()){
            shareDialog.dismissDialog();
        }
        destroyWebViews();
        super.onDestroy();
    }


}
