/*
 * Lists the user's orders as three OrderFragment pages in a ViewPager, one page per entry of
 * tabTitles, with a DefaultIndicator kept in step. onCreate binds the views, then attaches the
 * listeners, then builds the pages and the adapter. A tap on the indicator moves the pager, and
 * the pager's scroll and select events move the indicator back. The back icon finishes the
 * activity.
 */
package com.hm750.www.heima.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.fragment.OrderFragment;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.views.DefaultIndicator;

/**
 * 精简的activity来支持多个fragment情况，
 */
public class MineOrderActivity extends BaseFActivity implements View.OnClickListener {

    /**
     * 用户订单界面；
     */
    private ViewPager orderPager;
    private DefaultIndicator orderIndicator;
    private TextView titleText, backText, nextText;
    private ImageView backIcon, nextIcon;
    private RelativeLayout titleRoot;
    /*
  备注：使用继承类来做fragmentAdapter
   */
    private FragmentPagerAdapter pagerAdapter;
    private LinearLayout rootLayout;
    /**
     * This array's length sizes pageFragments, the adapter count and the indicator titles, so
     * adding a title adds a page.
     */
    private String[] tabTitles = {"全部", "待付款", "已付款"};
    /**
     * Sized when the activity is constructed and filled in setupContent before the adapter can ask
     * for any page.
     */
    private OrderFragment[] pageFragments = new OrderFragment[tabTitles.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_order);

        bindViews();
        bindListeners();
        setupContent();
    }

    //对整个界面的内容进行调整；
    private void setupContent() {
        AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, null, nextText, null, nextIcon, 0);

        for (int i = 0; i < tabTitles.length; i++) {
            // Each page is built from its own title, so a page knows which order list it shows
            // only through that string.
            pageFragments[i] = OrderFragment.newInstance(tabTitles[i]);
        }

        orderIndicator.setTitles(tabTitles);

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for positions it has no fragment for
                // yet. After a recreation the restored fragments are used and these new instances
                // may never be shown.
                return pageFragments[position];
            }

        };

        orderPager.setAdapter(pagerAdapter);

        // The first tab is always selected on start, whatever page was open before.
        orderPager.setCurrentItem(0);

    }

    private void bindListeners() {
        // Only the back icon gets this listener. The back text and the next views stay without
        // click handling.
        backIcon.setOnClickListener(this);

        orderIndicator.setOnItemClickListener(new DefaultIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                orderPager.setCurrentItem(position);
            }
        });

        orderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwarding the fraction lets the indicator follow a drag between pages. Example:
                // halfway from page 0 to page 1 sends position 0 and offset 0.5.
                orderIndicator.updateScroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                orderIndicator.setSelectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_my_order);
        orderIndicator = (DefaultIndicator) findViewById(R.id.di_order);
        orderPager = (ViewPager) findViewById(R.id.vp_order);

        titleRoot = (RelativeLayout) findViewById(R.id.rl_title_root);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextIcon = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The rapid-click check drops a second tap within 500 ms, so finish runs once per
                // burst.
                if (!CommonUtils2.isRapidClick(500)) {
                    // 单击事件
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
