/*
 * Crowdfunding discovery screen with two parts. At the top is a 16:9 ad carousel that advances one
 * page every five seconds while the fragment is started. Below it is a tab strip whose pages each
 * show one funding category. Ads and categories are loaded by separate guarded requests, both on
 * creation and whenever the fragment is shown again. Category data is first stored in AppConfig
 * and then read back from there to rebuild the tab pages. The category pager and the tab indicator
 * keep each other in step through their listeners.
 */
package com.hm750.www.heima.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.FundingAdAdapter;
import com.hm750.www.heima.models.FundingAdModel;
import com.hm750.www.heima.models.FundingCategoryModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CountDownHelper;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.views.CustomTvIndicator;
import com.hm750.www.heima.views.MyViewPager;
import com.hm750.www.heima.views.NestedLinearLayout;
import com.hm750.www.heima.views.TestIndicator;
import com.hm750.www.heima.views.a.FindTabPage;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment {
    private Context context;

    private NestedLinearLayout nestedLayout;
    private RelativeLayout headerLayout;
    private MyViewPager adViewPager;
    private TestIndicator tabIndicator;
    private ViewPager listPager;

    private int screenWidth;

    private CustomTvIndicator adIndicator;
    private FundingAdAdapter adAdapter;

    /**
     * Written by the ad pager's scroll-state listener and read by each timer tick, so auto-advance
     * skips while the user's finger is dragging the carousel.
     */
    private boolean userScrolling;
    /**
     * Replaced by a new instance on every restartAdTimer, after the old one is cancelled.
     */
    private CountDownHelper adTimer;
    /**
     * Parallel to categories: bindCategories builds one page per category in the same order, and
     * the pager adapter indexes both lists by position.
     */
    private List<FindTabPage> categoryPages = new ArrayList<>();
    private List<FundingCategoryModel.DataBean> categories = new ArrayList<>();

    /**
     * In-flight guard for the ad request, cleared in both the success and error callbacks.
     */
    private boolean loadingAds;
    /**
     * In-flight guard for the category request, cleared in both callbacks.
     */
    private boolean loadingCategories;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_find,null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Copied once here, so the header sizing below uses whatever AppConfig holds at view
        // creation.
        screenWidth = AppConfig.screenWidth;
        nestedLayout = (NestedLinearLayout)view.findViewById(R.id.nll);
        headerLayout = (RelativeLayout)view.findViewById(R.id.rl_header_content);
        adViewPager = (MyViewPager) view.findViewById(R.id.vp_ad);
        tabIndicator = (TestIndicator) view.findViewById(R.id.di_tab);
        listPager = (ViewPager) view.findViewById(R.id.vp_list);

        // Height is width * 9 / 16 with the multiplication done first. For 1080 px, 9720 / 16
        // gives 607; dividing first would give 1080 / 16 = 67, then 67 * 9 = 603.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
        headerLayout.setLayoutParams(headerParams);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
        adViewPager.setLayoutParams(adParams);
        // The indicator dot size is 5 dp converted to pixels for this display and used for both
        // dot dimensions.
        int dotSize = CommonUtils.dpToPx(context, 5);
        adIndicator = new CustomTvIndicator(context, 5, dotSize, dotSize, 1, Color.WHITE, 0xFFFECA08);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This margin is a raw pixel count, not converted from dp like the dot size above.
        lp.bottomMargin=20;
        adIndicator.setLayoutParams(lp);
        headerLayout.addView(adIndicator);

        adAdapter = new FundingAdAdapter(context);
        adViewPager.setAdapter(adAdapter);
        // Listeners are installed before the first loads, so the ad and category callbacks find
        // the pager listeners already in place.
        setListeners();
        loadAds();
        loadCategories();
    }

    private void bindCategories(){
        // Reads the list back from AppConfig instead of taking it as a parameter, so it shows
        // whatever was last stored there. A null or empty list leaves the current pages and
        // adapter untouched.
        List<FundingCategoryModel.DataBean> list = AppConfig.getFundingCategories();
        if(list!=null&&list.size()>0) {
            categories = list;
            // A reload replaces the pages built by the previous one.
            categoryPages.clear();
            // CategoryPagerAdapter looks up pages by position, so entry i of categoryPages must be
            // the page for categories entry i.
            for(int i=0;i<categories.size();i++){
                categoryPages.add(new FindTabPage(context,categories.get(i).getId()));
            }
            tabIndicator.setTitle(categories);
            // A new adapter is set on each rebind instead of notifying the old one, because the
            // adapter's getItemPosition keeps the default, which would not replace existing pages.
            listPager.setAdapter(new CategoryPagerAdapter());
            // More than five categories selects indicator mode 110, and five or fewer selects 111.
            if (categories.size() > 5) {
                tabIndicator.setMode(110);
            } else {
                tabIndicator.setMode(111);
            }
            // Each rebind returns to the first tab. Index 0 exists because the list was checked as
            // non-empty above.
            listPager.setCurrentItem(0);
            tabIndicator.setSelectTab(0);
            categoryPages.get(0).onPageSelected(0);
        }
    }

    private void setListeners() {
        adViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator on the same page as the carousel, whether the page was
                // changed by a swipe or by the timer.
                if (adIndicator != null) {
                    adIndicator.setCurrentPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a finger drag pauses auto-advance; settling and idle do not.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else {
                    userScrolling = false;
                }
            }
        });
        adAdapter.setOnAdClickListener(new FundingAdAdapter.OnAdClickListener() {
            @Override
            public void onAdClick(FundingAdModel.DataBean item, int position) {
                // Rapid taps within 500 ms are dropped. The ad's type string picks the detail
                // screen, and a type other than video, article or funding opens nothing.
                if (!CommonUtils2.isRapidClick(500)) {
                    if (item != null) {
                        int id = item.getId();
                        String type = item.getType();
                        if (CommonUtils2.isEqualOrBothEmpty("video",type)){
                            ActivityNavigator.startVideoDetailActivity(context,"findFragment",id+"",0);
                        }else if (CommonUtils2.isEqualOrBothEmpty("article",type)){
                            ActivityNavigator.startArticleDetailActivity(context,"findFragment",id+"",0);
                        }else if (CommonUtils2.isEqualOrBothEmpty("funding",type)){
                            ActivityNavigator.startCrowdfundingDetailActivity(context,"findFragment",id+"",0);
                        }
                    }
                }
            }
        });
        listPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the scroll position and fraction to the tab indicator so its marker
                // follows a swipe as it happens.
                tabIndicator.setScroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabIndicator.setSelectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabIndicator.setOnItemClickListener(new TestIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tab tap moves the pager, and the pager's onPageSelected above then marks the
                // tab as selected.
                listPager.setCurrentItem(position);
            }
        });
    }

    /**
     * Each tick moves the carousel forward by one page and wraps from the last page to the first.
     * With 3 ads the sequence is 0, 1, 2, 0. With one ad or none it does nothing, and it skips
     * while userScrolling is true.
     */
    public void startAdTimer(long millisInFuture, long countDownInterval) {
        adTimer = new CountDownHelper(millisInFuture, countDownInterval);
        adTimer.setListener(new CountDownHelper.Listener() {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (!userScrolling && adAdapter != null && adViewPager != null) {
                        int count = adAdapter.getCount();
                        int currentItem = adViewPager.getCurrentItem();
                        if (count > 1) {
                            if (currentItem == count - 1) {
                                adViewPager.setCurrentItem(0);
                            } else {
                                adViewPager.setCurrentItem(currentItem + 1);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }

        });
        adTimer.start();
    }

    /**
     * The old timer is cancelled first, so repeated calls do not leave two timers advancing the
     * same pager.
     */
    public void restartAdTimer() {
        if (adTimer != null) {
            adTimer.cancel();
        }
        // 30 * 60 * 1000 is 1,800,000 ms, or 30 minutes, with a 5000 ms tick. That comes to 360
        // ticks per start.
        startAdTimer(30 * 60 * 1000, 5000);
    }

    public void stopAdTimer() {
        if (adTimer != null) {
            adTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 开启轮播广告
        restartAdTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 关闭轮播广告
        stopAdTimer();
    }

    private void loadAds(){
        if(!loadingAds){
            loadingAds  = true;
            ApiRequests.getFundingBanners("getfundingscollpic", new Response.Listener<FundingAdModel>() {
                @Override
                public void onResponse(FundingAdModel response) {
                    loadingAds = false;
                    // Ads are applied only when the response is non-null with ret 0 and the data
                    // is non-null. An empty list is still applied and sets the indicator count to
                    // 0.
                    if(response!=null&&response.getRet()==0){
                        List<FundingAdModel.DataBean> ads = response.getData();
                        if(ads!=null){
                            adAdapter.setAds(ads);
                            if(adIndicator!=null){
                                // The indicator is resized to the new ad count, so its dots match
                                // the pages the adapter now holds.
                                adIndicator.resetCount(ads.size());
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors only log; the carousel keeps any ads it already has.
                    loadingAds = false;
                    Logger.error("msgmsg", "获取众筹轮播图失败");
                    if (error != null)
                        Logger.error("msgmsg", "获取众筹轮播图失败原因" + error.getMessage(), error);
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, both lists are requested again. A request still
        // in flight is not duplicated because of the guard flags.
        if(!hidden){
            loadCategories();
            loadAds();
        }
    }

    private void loadCategories() {
        // The try covers only building and sending the request; the callbacks run later, outside
        // it.
        try {
            if (!loadingCategories) {
                loadingCategories = true;
                ApiRequests.getFundingCategories("fundingcategory", new Response.Listener<FundingCategoryModel>() {
                    @Override
                    public void onResponse(FundingCategoryModel response) {
                        loadingCategories = false;
                        if (response != null) {
                            Logger.info("TAG", "众筹分类:" + response.toString());
                            if (response.getRet() == 0) {
                                List<FundingCategoryModel.DataBean> data = response.getData();
                                if (data != null && data.size() > 0) {
                                    // The data is stored in AppConfig before bindCategories runs,
                                    // because bindCategories reads its list from there and not
                                    // from this response.
                                    AppConfig.setFundingCategories(data);
                                    bindCategories();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingCategories = false;
                        Logger.error("TAG", "获取众筹分类错误:" + error +" :"+error.getMessage());
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hands out the pre-built FindTabPage views from categoryPages by position instead of creating
     * pages, and uses each view itself as the page's key object.
     */
    public class CategoryPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FindTabPage childPage = categoryPages.get(position);
            View view = childPage.view;
            // Each page gets onPageSelected every time it is instantiated, including pages the
            // pager creates off screen next to the current one.
            childPage.onPageSelected(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the FindTabPage object stays in categoryPages and its
            // view is added back if the position is instantiated again.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the categories list at the same position as the page.
            return categories.get(position).getTitle();
        }

        @Override
        public int getCount() {
            // categoryPages must hold at least this many entries, or instantiateItem fails.
            return categories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page's view as its key object.
            return view == object;
        }
    }

    /**
     * Only defers to the framework; the ad timer is stopped in onStop, not here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
