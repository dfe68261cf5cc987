/*
 * Loads the current user's subscriptions and lists them in a pull-to-refresh list; tapping one
 * opens its column detail screen. initView finds the views, attaches the adapter and registers
 * listeners, after which loadData's refresh call reaches loadSubscribers through the list's
 * onRefresh callback. A loading flag lets only one subscription request run at a time, and both
 * Volley callbacks clear it.
 */
package com.hm750.www.heima.activitys;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.MySubscriberAdapter;
import com.hm750.www.heima.models.MySubscriberModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.MyNListView;

import java.util.List;

public class MySubscriberActivity extends BaseNActivity implements View.OnClickListener {


    private LinearLayout rootLayout;
    private RelativeLayout titleRoot;
    private ImageView backIcon;
    private TextView backText;
    private ImageView nextIcon;
    private TextView nextText;
    private TextView titleText;
    private MyNListView listView;
    private MySubscriberAdapter adapter;
    /**
     * True from sending a subscription request until either callback runs; refreshes in that
     * window send nothing.
     */
    private boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_subscriber;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_my_subscriber);
        titleRoot = (RelativeLayout) findViewById(R.id.rl_title_root);
        titleRoot.setBackgroundResource(R.color.app_white);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextIcon = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);
        listView = (MyNListView) findViewById(R.id.mnlv);
        listView.setVerticalScrollBarEnabled(false);
        AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, "", nextText, null, nextIcon, 0);


        adapter = new MySubscriberAdapter(this);
        listView.setAdapter(adapter);

        bindListeners();

    }

    private void bindListeners() {
        backIcon.setOnClickListener(this);
        listView.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadSubscribers();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            // Load-more and scroll callbacks are empty, so the list is only replaced as a whole by
            // refreshes.
            @Override
            public void onLoadMore() {

            }
        });

        adapter.setOnSubscriberClickListener(new MySubscriberAdapter.OnSubscriberClickListener() {
            @Override
            public void onSubscriberClick(int id) {
                if (!CommonUtils2.isRapidClick(500)) {
                    // MySubscriberActivity.this is needed because inside the anonymous listener
                    // plain this is the listener, not a Context; false is passed where the
                    // category screen passes true.
                    ActivityNavigator.startColumnDetailActivity(MySubscriberActivity.this,"",id,false,0);
                }
            }
        });

    }

    private void loadSubscribers() {
        if (!loading) {
            loading = true;
            String userGuid = UserSession.getUserGuid();
            // The reply arrives as a plain Object and is cast to MySubscriberModel, so a different
            // response type would throw ClassCastException here.
            ApiRequests.getMySubscribers("", userGuid, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((MySubscriberModel) response);
                }


                private void handleResponse(MySubscriberModel response) {
                    loading = false;
                    // onRefreshComplete is only called for a non-null response; a null response
                    // just clears the flag and logs nothing.
                    if (response != null) {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        Logger.info("TAG", "" + response.toString());
                        // Only ret 0 with a non-null list replaces the adapter contents; any other
                        // reply keeps the previous subscribers.
                        if (response.getRet() == 0) {
                            List<MySubscriberModel.DataBean> subscribers = response.getData();
                            if (subscribers != null) {
                                adapter.setSubscribers(subscribers);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    Logger.error("TAG", "" +error + "" + error.getMessage());
                }
            });
        }
    }

    @Override
    public void initData() {


    }

    @Override
    public void loadData() {
        // listView is assigned in initView, so that hook must have run before this one.
        listView.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // The back tap is ignored when isRapidClick(500) reports true, the same guard used for
            // subscriber taps.
            if (!CommonUtils2.isRapidClick(500)) {
                finish();
            }
        }
    }
}
