/*
 * Builds the home screen: a refreshable list whose header is a 16:9 image banner with a dot
 * indicator, followed by section rows filled from one home-data request. Pull-to-refresh calls
 * loadHotData, which turns the response into up to three titled sections for HomeInfoAdapter and
 * passes the picture list to BannerAdapter and the indicator. A countdown timer started in onStart
 * and cancelled in onStop advances the banner one page per tick, wrapping to the first page and
 * pausing while the user drags. Banner and row clicks are throttled and routed by their type
 * string to video, article, crowdfunding or more-video screens.
 */
package com.hm750.www.heima.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.BannerAdapter;
import com.hm750.www.heima.adapter.HomeInfoAdapter;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CountDownHelper;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.models.HomeInfoMixModel;
import com.hm750.www.heima.models.HomeInfoModel;
import com.hm750.www.heima.views.CustomTvIndicator;
import com.hm750.www.heima.views.MyNListView;
import com.hm750.www.heima.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {


    private MyNListView listView;
    private Activity activity;
    private HomeInfoAdapter hotAdapter;
    /**
     * Set to true before the home request is sent and cleared first thing in both the success and
     * error callbacks; while it is true, loadHotData sends nothing, so only one home request is
     * pending at a time.
     */
    private boolean isHotLoading;
    private ImageView menuIcon;
    private ImageView searchIcon;
    private MyViewPager bannerPager;
    private BannerAdapter bannerAdapter;
    private CustomTvIndicator indicator;
    private int screenWidth;
    private CountDownHelper countdownTimer;
    /**
     * True only while the user's finger drags the banner; each auto-scroll tick reads it and skips
     * advancing the page.
     */
    private boolean isDragging;
    private boolean isScrollingToTop;
    /**
     * True between onPause and onResume; only the bottom "底部加载更多" row click reads it, and it opens
     * nothing while the flag is set.
     */
    private boolean isPaused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no layout params from a container and
        // explicit match-parent params are set on it next.
        View view = inflater.inflate(R.layout.frag_home, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(0xffffffff);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity = getActivity();
        listView = (MyNListView) view.findViewById(R.id.lv_hot);
        menuIcon = (ImageView) view.findViewById(R.id.iv_menu);
        menuIcon.setVisibility(View.GONE);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);

        screenWidth = AppConfig.screenWidth;

        RelativeLayout recommendLayout = new RelativeLayout(activity);
        // The header is 9/16 of the screen width, computed with integer division: a 1080 px wide
        // screen gives 1080 * 9 / 16 = 607 px. It uses AbsListView.LayoutParams because it is
        // added to the list as a header row.
        recommendLayout.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth * 9 / 16));

        bannerPager = new MyViewPager(activity);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                screenWidth,
                screenWidth * 9 / 16);
        bannerPager.setLayoutParams(bannerParams);
        recommendLayout.addView(bannerPager);

        int width = CommonUtils.dpToPx(activity, 5.0f);  // 小圆点的宽度
        indicator = new CustomTvIndicator(activity, 5, width, width, 1, 0xffffffff, 0xfffeca08);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Layout margins are in pixels, so this offset is 20 px regardless of screen density.
        indicatorParams.bottomMargin = 20;
        indicator.setLayoutParams(indicatorParams);
        recommendLayout.addView(indicator);

        // 给 ViewPager 设置子视图
        bannerAdapter = new BannerAdapter(activity);
        bannerPager.setAdapter(bannerAdapter);
        // Placing the banner block in a list header makes it scroll away together with the section
        // rows.
        listView.addHeaderView(recommendLayout);


        hotAdapter = new HomeInfoAdapter(getActivity());
        listView.setAdapter(hotAdapter);

        listView.setBackgroundColor(getResources().getColor(R.color.app_white));
        listView.setVerticalScrollBarEnabled(false);
        listView.setLoadTvColor(0xff333333);
        // The listeners, including the refresh listener that calls loadHotData, are attached
        // before listView.refresh() runs.
        setListeners();
        listView.refresh();
    }

    public void setListeners() {

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click handler here is wrapped in isRapidClick(500), so repeated taps
                // within that window open at most one screen.
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startSearchActivity(activity, "homeFragment", 0);
                }
            }
        });
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only SCROLL_STATE_DRAGGING sets the flag; SETTLING and IDLE both clear it, so
                // auto-advance resumes as soon as the finger lifts.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // 开始拖动
                    isDragging = true;
                } else {
                    // 停止拖动或结束拖动
                    isDragging = false;
                }
            }
        });
        bannerAdapter.setOnBannerClickListener(new BannerAdapter.OnBannerClickListener() {
            @Override
            public void onBannerClick(HomeInfoModel.DataBean.ScollpicBean bean, int position) {
                if (!CommonUtils2.isRapidClick(500)) {
                    if (bean != null) {
                        int id = bean.getId();
                        String type = bean.getType();
                        // A banner opens a detail screen only for the types "video", "article" and
                        // "funding"; any other type does nothing. The numeric id is passed on as a
                        // string.
                        if (CommonUtils2.isEqualOrBothEmpty("video", type)) {
                            ActivityNavigator.startVideoDetailActivity(activity, "homeFragment", id + "", 0);
                        } else if (CommonUtils2.isEqualOrBothEmpty("article", type)) {
                            ActivityNavigator.startArticleDetailActivity(activity, "homeFragment", id + "", 0);
                        } else if (CommonUtils2.isEqualOrBothEmpty("funding", type)) {
                            ActivityNavigator.startCrowdfundingDetailActivity(activity, "homeFragment", id + "", 0);
                        }
                    }
                }
            }
        });
        listView.setOnRefreshListener(new MyNListView.RefreshListener() {

            @Override
            public void onRefresh() {
                Log.e("msg", "msgmsgsg2" + isHotLoading);
                loadHotData();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore() {
                nudgeListView();  // 微微推一下 listView
            }
        }, false);
        hotAdapter.setOnHomeInfoClickListener(new HomeInfoAdapter.OnHomeInfoClickListener() {
            @Override
            public void onHomeInfoClick(String type, String id) {
                if (!CommonUtils2.isRapidClick(500)) {
                    if (CommonUtils2.isEqualOrBothEmpty("video", type)) {
                        ActivityNavigator.startVideoDetailActivity(activity, "homeFragment", id + "", 0);
                    } else if (CommonUtils2.isEqualOrBothEmpty("article", type)) {
                        ActivityNavigator.startArticleDetailActivity(activity, "homeFragment", id + "", 0);
                    } else if (CommonUtils2.isEqualOrBothEmpty("more", type)) {
                        // A "more" row with id "0" is handed to the inherited listener as
                        // ("homeFragment", false, 1) instead of opening a screen, and nothing
                        // happens if that listener is null; any other id opens the more-video
                        // list.
                        if (CommonUtils2.isEqualOrBothEmpty("0", id)) {
                            if (listener != null) {
                                listener.onAction("homeFragment", false, 1);
                            }
                        } else {
                            ActivityNavigator.startMoreVideoActivity(activity, "homeFragment", 1, 0);
                        }
                    } else if (CommonUtils2.isEqualOrBothEmpty("funding", type)) {
                        ActivityNavigator.startCrowdfundingDetailActivity(activity, "homeFragment", id + "", 0);
                    } else if (CommonUtils2.isEqualOrBothEmpty("底部加载更多", type)) {
                        if (!isPaused) {
                            ActivityNavigator.startMoreVideoActivity(activity, "homeFragment", 1, 0);
                        }
                    }
                }
            }
        });

    }

    /**
     * 微微推一下 listView，并结束加载更多的状态
     */
    private void nudgeListView() {
        // Scrolls the list content back by 8 dp over 200 ms, so a pull past the end springs back,
        // then ends the list's load-more state. The flag is set and cleared within this same call.
        if (!isScrollingToTop) {
            isScrollingToTop = true;
            listView.smoothScrollBy(-CommonUtils.dpToPx(activity, 8.0f), 200);
            listView.onLoadComplete();
            isScrollingToTop = false;
        }
    }

    /**
     * 开启 banner 自动滚动
     *
     * @param millisInFuture    总倒计时 毫秒 超过该倒计时时间停止自动滚动
     * @param countDownInterval 每次倒计时间隔 毫秒 间隔时间一过，自动滑动下一页
     */

    public void startAutoScroll(long millisInFuture, long countDownInterval) {
        // The new timer replaces the field, so any earlier timer must be cancelled before this
        // runs, as restartAutoScroll does.
        countdownTimer = new CountDownHelper(millisInFuture, countDownInterval);
        countdownTimer.setListener(new CountDownHelper.Listener() {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (!isDragging && bannerAdapter != null && bannerPager != null) {
                        int count = bannerAdapter.getCount();
                        int currentItem = bannerPager.getCurrentItem();
                        // Wrapping example: with 4 banners, page 3 moves to page 0 and page 1
                        // moves to page 2; with 0 or 1 banner the pager stays put.
                        if (count > 1) {
                            if (currentItem == count - 1) {
                                bannerPager.setCurrentItem(0);
                            } else {
                                bannerPager.setCurrentItem(currentItem + 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
        countdownTimer.start();
    }

    /**
     * 重开自动滚动：停止当前的自动滚动，重新开始
     */

    public void restartAutoScroll() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // With these values the timer runs for 30 minutes with a tick every 5 seconds, giving at
        // most 360 page advances before auto-scroll stops until the next restart.
        startAutoScroll(1800000, 5000);
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-scroll runs only while the fragment is started: onStart restarts it and onStop
        // cancels it.
        restartAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    private void loadHotData() {

        // Refreshes arriving while a request is pending return immediately; that pending request's
        // callback still ends the refresh state.
        if (!isHotLoading) {
            Log.e("msg", "msgmsgsg");
            isHotLoading = true;

            ApiRequests.getHomeData("loadHot", new Response.Listener<HomeInfoModel>() {
                @Override
                public void onResponse(HomeInfoModel response) {
                    isHotLoading = false;
                    if (response != null) {
                        Logger.info("msgmsg", "获取热门列表的数据:" + response.toString());
                        // ret 0 is the success code; only this branch rebuilds the list sections.
                        if (response.getRet() == 0) {  // 服务端正常返回了数据
                            // 将众筹、为你推荐、短视频列表组成首页列表的集合
                            List<HomeInfoMixModel> datas = new ArrayList<>();

                            HomeInfoModel.DataBean dataBean = response.getData();
                            if (dataBean != null) {  // 服务端返回了内容列表
                                List<HomeInfoModel.DataBean.FundingBean> fundingLists = dataBean.getFundingList();
                                List<HomeInfoModel.DataBean.VideoListBean> videoLists = dataBean.getVideoList();
                                List<HomeInfoModel.DataBean.MoreListBean> moreList = dataBean.getScrollVideo();

                                // Sections are added in the order funding (type 0), recommended
                                // (type 2), short videos (type 1), and a null or empty list adds
                                // no section. For example, a response with only a video list
                                // yields a single "短视频精选" section.
                                if (fundingLists != null && fundingLists.size() > 0) {
                                    HomeInfoMixModel model = new HomeInfoMixModel();
                                    model.setTitle("众筹");
                                    model.setType(0);
                                    model.setFunList(fundingLists);
                                    datas.add(model);
                                }

                                if (moreList != null && moreList.size() > 0) {
                                    HomeInfoMixModel model = new HomeInfoMixModel();
                                    model.setTitle("为你推荐");
                                    model.setType(2);
                                    model.setMoreList(moreList);
                                    datas.add(model);
                                }
                                if (videoLists != null && videoLists.size() > 0) {
                                    HomeInfoMixModel model = new HomeInfoMixModel();
                                    model.setTitle("短视频精选");
                                    model.setType(1);
                                    model.setVideoList(videoLists);
                                    datas.add(model);
                                }
                            }

                            Logger.info("msgmsg", "获取列表的数据:" + datas.size());
                            // 更新首页列表数据
                            hotAdapter.setItems(datas);

                            // 给 ViewPager 设置子视图
                            List<HomeInfoModel.DataBean.ScollpicBean> scollpicBeans =
                                    dataBean != null ? dataBean.getScollpic() : null;
                            // The indicator's dot count is kept equal to the banner count: n
                            // pictures give n dots, and a missing picture list clears both the
                            // banners and the dots.
                            if (scollpicBeans != null) {  // 服务端正常返回了图片列表
                                if (bannerAdapter != null) {
                                    bannerAdapter.setBanners(scollpicBeans);
                                    if (indicator != null) {
                                        indicator.resetCount(scollpicBeans.size());
                                    }
                                }
                            } else {  // 若为空则清空 banner
                                if (bannerAdapter != null) {
                                    bannerAdapter.setBanners(null);
                                    if (indicator != null) {
                                        indicator.resetCount(0);
                                    }
                                }
                            }

                        } else {
                            // A non-zero ret clears the banner and its dots and shows the server
                            // message, but leaves the previous list rows in place.
                            if (bannerAdapter != null) {
                                bannerAdapter.setBanners(null);
                                if (indicator != null) {
                                    indicator.resetCount(0);
                                }
                            }
                            ToastUtil.show("获取热门列表数据存在空" + response.getMessage());
                        }
                    } else {
                        Logger.error("msgmsg", "获取热门列表数据存在问题，待查:");
                    }
                    // Reached on every success branch, including a null response, and mirrored in
                    // the error callback, so the pull-to-refresh state always ends.
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag first lets the next pull-to-refresh retry the request.
                    isHotLoading = false;
                    Logger.error("msgmsg", "获取热门列表失败");
                    if (error != null)
                        Logger.error("msgmsg", "获取热门列表失败原因" + error.getMessage(), error);
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
