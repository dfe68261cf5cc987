/*
 * Shows the detail screen for one column or one category: it reads an id and a category flag from
 * the launching intent, builds a header plus two tab pages, and fetches the header data once over
 * Volley. onCreate must call readIntent before findViews and setupTabs, because the follow
 * button's visibility and each fragment's arguments depend on columnId and isCategory. The reply
 * is kept in detailData, which the share dialog reads later. The subscribed flag is set by the
 * header reply and by each successful subscribe call, and it decides whether a tap on the follow
 * button subscribes or unsubscribes. Page changes match the nested header's scroll against the
 * selected fragment's offset.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.fragment.ColumnFragment;
import com.hm750.www.heima.models.ColumnDetailModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.util.WeixinShare;
import com.hm750.www.heima.views.DefaultIndicator;
import com.hm750.www.heima.views.NestedLinearLayout;
import com.hm750.www.heima.views.ShareDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 资讯和分类栏目详情页
 */

public class ColumnDetailActivity extends BaseFActivity implements View.OnClickListener {
    /**
     * Set to the activity itself in findViews; the share callbacks pass it on to the share
     * helpers.
     */
    private Context context;
    // 根布局
    private RelativeLayout rootLayout;
    // 能嵌套滚动的布局
    private NestedLinearLayout nestedLayout;
    // 头部布局
    private RelativeLayout headerContent;
    // 栏目的icon
    private ImageView headIcon;
    // 栏目的标题
    private TextView headTitle;
    // 栏目的简介
    private TextView headDesc;
    // 返回按钮
    private ImageView backButton;
    // 订阅按钮
    private TextView followButton;
    // 分享按钮
    private TextView shareButton;
    // 栏目或分类的id
    private int columnId;
    // 是否为分类
    private boolean isCategory;
    // TAB指示器
    private DefaultIndicator tabIndicator;
    // TAB标题
    private String tabTitles[] = {"最新", "最热"};
    // 标记加载数据的状态
    private boolean requesting;
    // 是否订阅了的状态
    private boolean subscribed;
    // 分页 Fragment
    private ColumnFragment tabFragments[] = new ColumnFragment[tabTitles.length];
    // ViewPager
    private ViewPager viewPager;
    // ViewPager列表适配器
    private FragmentPagerAdapter pagerAdapter;
    // 详情数据
    private ColumnDetailModel detailData;
    // 分享
    private ShareDialog shareDialog;

    /**
     * The order matters: the intent values must be read before any view or fragment uses them, and
     * views must be found before tabs and listeners are attached to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_detail);
        readIntent();
        findViews();
        setupTabs();
        bindListeners();
    }

    /**
     * Builds one ColumnFragment per tab title, each given the same columnId and isCategory, so
     * both pages list content from the same source; the header request is started only after the
     * pager is set up.
     */
    private void setupTabs() {
        tabIndicator.setTitles(this.tabTitles);
        for (int j = 0; j < tabTitles.length; j++) {
            tabFragments[j] = ColumnFragment.newInstance(tabTitles[j], columnId, isCategory);
        }
        // The adapter hands back the fragments created above rather than making new ones. A
        // recreated screen's pager restores its old fragments without getItem, so instantiateItem
        // keeps the one each page shows: tabFragments[position] in onPageSelected is that page.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return tabFragments[i];
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                tabFragments[position] = (ColumnFragment) super.instantiateItem(container, position);
                return tabFragments[position];
            }
            @Override
            public int getCount() {
                return tabTitles.length;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // 加载头部数据
        loadColumnData();
    }

    /**
     * 加载头部数据
     */
    private void loadColumnData() {
        // The requesting flag drops a second call while one request is in flight; both the reply
        // path and the error path clear it, so a later call can send again.
        if (!requesting) {
            requesting = true;
            // 构建参数集
            Map<String, String> params = new HashMap<>();
            // Always asks for page 0 with the newest sort; only the header part of the reply is
            // used here. The id goes under exactly one key, e.g. id 12 with isCategory false sends
            // column=12 and no category key.
            params.put("page", "0");
            params.put("sort", "new");
            if (isCategory) {
                params.put("category", columnId + "");
            } else {
                params.put("column", columnId + "");
            }
            params.put("userid", UserSession.getUserGuid());
            // isCategory is passed along with the params, so the request helper can pick the
            // category or column request; "tabfragment" is the tag string it receives.
            ApiRequests.getColumnDetail("tabfragment", isCategory, params, new Response.Listener<ColumnDetailModel>() {
                @Override
                public void onResponse(ColumnDetailModel response) {
                    handleDetail(response);
                }

                private void handleDetail(ColumnDetailModel response) {
                    // Cleared before the null check so that an empty reply still lets a later load
                    // go through.
                    requesting = false;
                    if (response != null) {
                        Logger.info("TAG", "获取栏目详情数据0:" + response.toString());
                        // Only ret 0 replaces detailData and redraws the header; any other ret
                        // leaves the earlier data and header as they were.
                        if (response.getRet() == 0) {
                            detailData = response;
                            if (isCategory) {
                                ColumnDetailModel.ColumnDataBean categoryData = response.getCategory_data();
                                if (categoryData != null) {
                                    showColumnData(categoryData);
                                }
                            } else {
                                ColumnDetailModel.ColumnDataBean columnData = response.getColumn_data();
                                if (columnData != null) {
                                    showColumnData(columnData);
                                }
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requesting = false;
                    Logger.error("TAG", "获取栏目详情错误0:" + error + "  :" + error.getMessage());
                }
            });
        }
    }

    private void showColumnData(ColumnDetailModel.ColumnDataBean columnData) {
        // The icon's current width is passed as the avatar size, so the result depends on the view
        // having been laid out when the reply arrives.
        ImageLoader2.loadCircleAvatar(this, columnData.getImage(), headIcon, headIcon.getWidth());
        headTitle.setText(columnData.getTitle());
        headDesc.setText(columnData.getSummary());
        // Any nonzero subscriber value counts as subscribed: 0 shows "订阅" in white on
        // follow_text_bg, while 1 or 2 show "已订阅" in black on follow_text_bg2.
        int issubscribe = columnData.getSubscriber();
        if (0 == issubscribe) {
            // 未订阅
            updateFollowButton(false);
            subscribed = false;
        } else {
            // 已订阅
            updateFollowButton(true);
            subscribed = true;
        }
    }

    /**
     * Only changes how the button looks; every caller sets the subscribed field itself. For a
     * category the button is hidden whatever status is passed, which matches the rule applied in
     * findViews.
     */
    private void updateFollowButton(boolean status) {
        if (isCategory) {
            // 分类的没有订阅功能
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (status) {
                followButton.setText("已订阅");
                followButton.setTextColor(Color.BLACK);
                followButton.setBackgroundResource(R.drawable.follow_text_bg2);
            } else {
                followButton.setText("订阅");
                followButton.setTextColor(Color.WHITE);
                followButton.setBackgroundResource(R.drawable.follow_text_bg);
            }
        }
    }

    /**
     * Back and follow go through onClick; the share button is bound in findViews instead.
     */
    private void bindListeners() {
        // 返回按钮
        backButton.setOnClickListener(this);
        // 订阅按钮
        followButton.setOnClickListener(this);
        // ViewPager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The page index and offset fraction are handed to the indicator, so its marker
                // follows the finger during a swipe and not only when a page settles.
                tabIndicator.updateScroll(i, v);
            }

            @Override
            public void onPageSelected(int position) {
                // 如果 Header 没挂上去就什么都不做
                int fragTopHeight = tabFragments[position].getScrollOffset();
                int topHeight = nestedLayout.getTopHeight();
                // Acts only when both heights are positive. For example, with a fragment offset of
                // 300 and a header top height of 200, the nested layout scrolls its header by
                // calling setScroll. With an offset of 150 and the same top height, the fragment
                // is scrolled back to its top. If either value is 0, nothing changes.
                if (fragTopHeight > 0 && topHeight > 0) {
                    if (fragTopHeight > topHeight) {
                        // 下一个要切换的 Fragment 是可滚的，那么自己向下滚动 Header
                        nestedLayout.setScroll();
                    } else {
                        // 否则就自我复原
                        tabFragments[position].scrollToTop();
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // TAB点击事件
        tabIndicator.setOnItemClickListener(new DefaultIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Smooth scroll to the tapped tab; the page-change listener above then runs
                // onPageSelected for that index.
                viewPager.setCurrentItem(index, true);
            }
        });
    }

    private void findViews() {
        // Assigned here rather than in onCreate, so the context is ready before the share listener
        // below can use it.
        this.context = this;
        rootLayout = (RelativeLayout) findViewById(R.id.activity_column_detail);
        nestedLayout = (NestedLinearLayout) findViewById(R.id.nll);
        headerContent = (RelativeLayout) findViewById(R.id.rl_header_content);
        headIcon = (ImageView) findViewById(R.id.iv_head_icon);
        headTitle = (TextView) findViewById(R.id.tv_head_title);
        /**
         * 点击按钮右边，弹出对话框，可以对栏目发起分享操作
         * */
        shareButton = (TextView) findViewById(R.id.tv_share);
        headDesc = (TextView) findViewById(R.id.tv_head_desc);
        followButton = (TextView) findViewById(R.id.tv_follow_tag);
        tabIndicator = (DefaultIndicator) findViewById(R.id.di_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_list);
        backButton = (ImageView) findViewById(R.id.iv_back_before);

        // The share button opens the dialog through onClick; the dialog's choice comes back
        // through the listener set below.
        shareButton.setOnClickListener(this);
        // Sets the first visibility before any data arrives, so a category screen never shows the
        // follow button, even briefly.
        if (isCategory) {
            // 分类的没有订阅功能
            followButton.setVisibility(View.GONE);
        } else {
            // 普通来源的有订阅功能
            followButton.setVisibility(View.VISIBLE);
        }

        // Created once per activity and reused on every share tap; onDestroy closes it if it is
        // still showing.
        shareDialog = new ShareDialog(ColumnDetailActivity.this);
        shareDialog.setListener(new ShareDialog.ShareListener() {
            @Override
            public void onShare(String type) {
                // Fields default to empty strings, so a share sent before the header has loaded
                // (or after a reply without the bean) passes "" rather than null. The bean read is
                // the one that matches isCategory.
                String sharetype;
                String link = "";
                String image = "";
                String title = "";
                String description = "";
                if (isCategory) {
                    if (null != detailData && null != detailData.getCategory_data()) {
                        link = detailData.getCategory_data().getSharelink();
                        image = detailData.getCategory_data().getImage();
                        description = detailData.getCategory_data().getSummary();
                        title = detailData.getCategory_data().getTitle();
                    }
                    sharetype = "category";
                } else {
                    if (null != detailData && null != detailData.getColumn_data()) {
                        link = detailData.getColumn_data().getSharelink();
                        image = detailData.getColumn_data().getImage();
                        description = detailData.getColumn_data().getSummary();
                        title = detailData.getColumn_data().getTitle();
                    }
                    sharetype = "column";
                }
                // Each known type is debounced for 500 ms. QQ, Qzone and Weibo open the share
                // activity through the navigator, while the two WeChat types call shareWebpage and
                // differ only in the boolean: true for share_weixin, false for share_pengyouquan.
                // An unknown type shares nothing.
                switch (type) {
                    case "share_qq":
                        if (!CommonUtils2.isRapidClick(500)) {
                            String mdescription = description;
                            // Only the description is turned from null into ""; link, title and
                            // image are passed exactly as the bean returned them.
                            if (description == null) mdescription = "";
                            ActivityNavigator.startShareActivity(context, type, sharetype, link, title, mdescription, image, 0);
                        }
                        break;
                    case "share_qqzone":
                        if (!CommonUtils2.isRapidClick(500)) {
                            String mdescription = description;
                            if (description == null) mdescription = "";
                            ActivityNavigator.startShareActivity(context, type, sharetype, link, title, mdescription, image, 0);
                        }
                        break;
                    case "share_weibo":
                        if (!CommonUtils2.isRapidClick(500)) {
                            String mdescription = description;
                            if (description == null) mdescription = "";
                            ActivityNavigator.startShareActivity(context, type, sharetype, link, title, mdescription, image, 0);
                        }
                        break;
                    case "share_weixin":
                        if (!CommonUtils2.isRapidClick(500)) {
                            String mdescription = description;
                            if (description == null) mdescription = "";
                            WeixinShare.getInstance(context).shareWebpage(sharetype, link, true, title, mdescription, image);
                        }
                        break;
                    case "share_pengyouquan":
                        if (!CommonUtils2.isRapidClick(500)) {
                            String mdescription = description;
                            if (description == null) mdescription = "";
                            WeixinShare.getInstance(context).shareWebpage(sharetype, link, false, title, mdescription, image);
                        }
                        break;
                    default:
                        break;
                }
                // The dialog closes after every choice, including a rapid click that was skipped
                // and an unknown type.
                shareDialog.dismissDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing before the activity is torn down, so the dialog
        // does not outlive its window.
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismissDialog();
            }
        }
        super.onDestroy();
    }

    /**
     * 读取数据
     */
    private void readIntent() {
        // Missing extras fall back to id 0 and isCategory false, so the screen is then treated as
        // a column with id 0.
        Intent intent = getIntent();
        if (intent != null) {
            columnId = intent.getIntExtra("column_id", 0);
            isCategory = intent.getBooleanExtra("isCategory", false);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are dispatched by id. Back and follow are debounced for 500 ms; the share button
        // is not, and each tap calls showFullScreen.
        switch (v.getId()) {
            case R.id.iv_back_before:
                if (!CommonUtils2.isRapidClick(500)) {
                    ColumnDetailActivity.this.finish();
                }
                break;
            case R.id.tv_follow_tag:
                if (!CommonUtils2.isRapidClick(500)) {
                    // An empty user guid sends the user to login with "CF" and 0, and no
                    // subscription request is made; the button state stays as it was.
                    if (TextUtils.isEmpty(UserSession.getUserGuid())) {
                        //跳转到登录页面
                        ActivityNavigator.startLoginActivity(this, "CF", 0);
                    } else {
                        // Asks for the opposite of the current state: subscribed sends status
                        // false (unsubscribe), and not subscribed sends true.
                        if (subscribed) {
                            subscribe(columnId + "", false);
                        } else {
                            subscribe(columnId + "", true);
                        }
                    }
                }
                break;
            case R.id.tv_share:
                shareDialog.showFullScreen();
                break;
            default:
                break;
        }
    }

    // 订阅/取消订阅
    private void subscribe(String columnId, final boolean status) {
        // The columnId parameter hides the field of the same name; the caller passes the field
        // turned into a string. Both the userid and column params are always sent, and status
        // tells changeSubscription which way to change.
        String guid = UserSession.getUserGuid();
        Map<String, String> params = new HashMap<>();
        params.put("userid", guid);
        params.put("column", columnId);
        ApiRequests.changeSubscription("userSub", status, params, new Response.Listener<NetBean>() {
            @Override
            public void onResponse(NetBean response) {
                handleResult(response);
            }

            private void handleResult(NetBean response) {
                if (response != null) {
                    Logger.info("msgmsg", "订阅、取消订阅的数据:" + response.toString());
                    // The button and the flag change only when ret is 0, and always together; any
                    // other ret shows no toast and keeps the old state.
                    if (0 == response.getRet()) {
                        if (status) {
                            ToastUtil.show("订阅成功");
                            updateFollowButton(true);
                            subscribed = true;
                        } else {
                            updateFollowButton(false);
                            subscribed = false;
                            ToastUtil.show("取消订阅成功");
                        }
                    }
                } else {
                    Logger.error("msgmsg", "订阅、取消订阅数据存在问题，待查:");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; subscribed and the button keep their earlier
                // values, so the next tap asks for the same change again.
                Logger.error("msgmsg", "订阅、取消订阅的数据失败");
                if (error != null) {
                    Logger.error("msgmsg", "订阅、取消订阅的数据原因" + error.getMessage(), error);
                }
            }
        });
    }
}
