/*
 * Shows supported and started projects as two ProjectFragment pages in a ViewPager, with a
 * DefaultIndicator kept in step. onCreate binds the views, then wires the listeners, then creates
 * the pages and the adapter. The indicator's tap selects a page, the pager's scroll and select
 * events update the indicator, and the back icon finishes the activity.
 */
package com.hm750.www.heima.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.fragment.ProjectFragment;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.views.DefaultIndicator;

/**
 * 支持的项目和发起的项目都放置一起
 */
public class MineProjectActivity extends BaseFActivity implements View.OnClickListener {
    private ViewPager pager;
    private DefaultIndicator projectIndicator;
    private TextView titleText, backText, nextText;
    private ImageView backIcon, nextIcon;
    private RelativeLayout titleRoot;
    private FragmentPagerAdapter pagerAdapter;
    private String[] tabTitles = {"支持的项目", "发起的项目"};
    /**
     * Sized from tabTitles, so it always has one slot per title. setupContent fills it before the
     * adapter reads it.
     */
    private ProjectFragment[] pageFragments = new ProjectFragment[tabTitles.length];



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_project);

        bindViews();
        bindListeners();
        setupContent();
    }


    private void setupContent() {
        AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, null, nextText, null, nextIcon, 0);

        for (int i = 0; i < tabTitles.length; i++) {
            // Each page is told which list it is only through the title string passed here.
            pageFragments[i] = ProjectFragment.newInstance(tabTitles[i]);

        }
        projectIndicator.setTitles(tabTitles);

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the instance built in setupContent. FragmentPagerAdapter skips getItem
                // for positions whose fragment it has restored, so after recreation those restored
                // pages are used instead.
                return pageFragments[position];
            }

        };

        pager.setAdapter(pagerAdapter);

        // Starts on the first tab, "支持的项目", every time the activity is created.
        pager.setCurrentItem(0);

    }

    private void bindListeners() {
        // The back icon is the only view wired to onClick.
        backIcon.setOnClickListener(this);

        projectIndicator.setOnItemClickListener(new DefaultIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                pager.setCurrentItem(position);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passing the scroll offset lets the indicator follow a partial swipe, not only
                // the final page.
                projectIndicator.updateScroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                projectIndicator.setSelectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Must run before bindListeners and setupContent, because both use the views found here.
     */
    public void bindViews() {
        pager = (ViewPager) findViewById(R.id.vp_project);
        projectIndicator = (DefaultIndicator) findViewById(R.id.di_project);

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
                // The rapid-click check ignores a second tap within 500 ms, so finish is not
                // called twice.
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
