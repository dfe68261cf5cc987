/*
 * Shows a paged content list that the user can pull to refresh and extend by scrolling, and opens
 * a video, article or crowdfunding detail screen for a tapped item. A refresh asks the "findlist"
 * request for page 0 and replaces the adapter contents; load-more asks "findlistmore" for the next
 * page and appends. The loading and loadingMore flags keep the two request kinds from overlapping,
 * and page with previousPage lets a failed load-more roll the page counter back. userType, read
 * from the launching intent, decides whether the user id is sent.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.MoreVideoAdapter2;
import com.hm750.www.heima.models.MoreVideoModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.MyNListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreVedioActivity extends BaseNActivity implements View.OnClickListener {


    private Context context;

    /**
     * Read from the "UserType" extra and defaulting to 1 when it is absent; a value of 2 adds the
     * user guid as userid to every request, and only 1 and 2 set up the title bar.
     */
    private int userType;
    private RelativeLayout titleRoot;
    private ImageView backIcon;
    private TextView backText;
    private ImageView nextIcon;
    private TextView nextText;
    private TextView titleText;
    private MyNListView listView;
    private MoreVideoAdapter2 adapter;
    /**
     * Updated on each scroll callback and checked by onLoadMore, so a load-more request is sent
     * only after the list view reported fewer visible rows than total rows.
     */
    private boolean canLoadMore;
    private boolean loading;
    private boolean loadingMore;
    /**
     * Index of the last page requested; a refresh resets it to 0 and each load-more raises it by
     * one before sending.
     */
    private int page = 0;
    /**
     * Page value from before the current load-more, restored when that request fails, returns a
     * nonzero ret or returns a null response.
     */
    private int previousPage = 0;

    @Override
    public void initData() {
        context=this;
        Intent intent = getIntent();
        userType = intent.getIntExtra("UserType", 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_morevedio;
    }

    @Override
    public View getLayoutView() {
        return null;
    }



    @Override
    public void initView() {
        titleRoot = (RelativeLayout) findViewById(R.id.rl_title_root);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextIcon = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleRoot.setBackgroundColor(getResources().getColor(R.color.app_gray));
        // Any userType other than 1 or 2 skips bindViews, so AppConfig does not touch the title
        // bar views.
        if (userType == 1) {
            AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, "", nextText, null, nextIcon, 0);
        } else if (userType == 2) {
            AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, "", nextText, null, nextIcon, 0);
        }

        // The activity itself handles the back icon click through onClick below.
        backIcon.setOnClickListener(this);

        listView = (MyNListView) findViewById(R.id.lv_morevedio);
        adapter = new MoreVideoAdapter2(context);
        listView.setAdapter(adapter);
        listView.setLoadTvColor(0xff333333);

        bindListeners();
    }

    @Override
    public void loadData() {
        listView.refresh();
    }

    private void bindListeners() {
        listView.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos();
            }

            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    loadMoreVideos();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // more pages only once the list no longer fits on one screen
                if (visibleItemCount == totalItemCount) {
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        adapter.setOnMoreVideoClickListener(new MoreVideoAdapter2.OnMoreVideoClickListener() {
            @Override
            public void onMoreVideoClick(final String typeOfClick, int position, final MoreVideoModel.DataBean item) {
                if (item != null) {
                    String type = item.getType();
                    final int id = item.getId();

                    if (CommonUtils2.isEqualOrBothEmpty("video", type)) {
                        ActivityNavigator.startVideoDetailActivity(context, "", id+"",0);
                    } else if (CommonUtils2.isEqualOrBothEmpty("article",type)) {
                        ActivityNavigator.startArticleDetailActivity(context, "", id+"",0);
                    } else if (CommonUtils2.isEqualOrBothEmpty("funding", type)){
                        ActivityNavigator.startCrowdfundingDetailActivity(context, "", id+"",0);
                    }
                }
            }
        });


    }

    private void loadVideos() {
        // A refresh is skipped while a load-more is in flight and vice versa, so page is never
        // reset to 0 while a later page is being fetched.
        if (!loadingMore) {
            if (!loading) {
                loading = true;
                // Restarts paging: after a refresh the next load-more asks for page 1.
                page = 0;
                Map<String, String> params = new HashMap<>();
                params.put("page", "" + page);
                if (userType == 2) {
                    String userGuid = UserSession.getUserGuid();
                    params.put("userid", userGuid);
                }
                Logger.error("", "" + params.toString());
                ApiRequests.getContentList("findlist", userType, params, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((MoreVideoModel) response);
                    }

                    private void handleResponse(MoreVideoModel response) {
                        loading = false;
                        if (response != null) {
                            Logger.info("", "发现列表的数据:" + response.toString());
                            // A nonzero ret and an empty or null data list both clear the adapter
                            // with setItems(null), while a null response leaves the current items
                            // in place.
                            if (response.getRet() == 0) {
                                List<MoreVideoModel.DataBean> data = response.getData();
                                if (data != null && data.size() > 0) {
                                    if (adapter != null) {
                                        adapter.setItems(data);
                                    }
                                } else {
                                    if (adapter != null) {
                                        adapter.setItems(null);
                                    }
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.setItems(null);
                                }
                            }
                        } else {
                            Logger.error("", "获取发现列表的数据存在问题，待查:");
                        }
                        // The refresh is ended in every success-path outcome here and also in the
                        // error listener.
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        Logger.error("", "获取发现列表的数据表失败");
                        if (error != null) {
                            Logger.error("", "获取发现列表的数据失败原因" + error.getMessage(), error);

                        }
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                });
            }
        }
    }

    private void loadMoreVideos() {
        if (!loading) {
            if (!loadingMore) {
                loadingMore = true;
                // Example: with page at 2, previousPage becomes 2 and page 3 is requested; if that
                // fails, page returns to 2, so the next load-more asks for page 3 again.
                previousPage = page;
                page++;
                Map<String, String> params = new HashMap<>();
                params.put("page", "" + page);
                if (userType == 2) {
                    String userGuid = UserSession.getUserGuid();
                    params.put("userid", userGuid);
                }
                ApiRequests.getContentList("findlistmore", userType, params, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((MoreVideoModel) response);
                    }

                    private void handleResponse(MoreVideoModel response) {
                        loadingMore = false;
                        if (response != null) {
                            Logger.info("", "发现列表的数据:" + response.toString());
                            if (response.getRet() == 0) {
                                List<MoreVideoModel.DataBean> data = response.getData();
                                // A successful reply with no items appends nothing but keeps the
                                // raised page, so the next load-more asks for the page after it.
                                if (data != null && data.size() > 0) {
                                    if (adapter != null) {
                                        adapter.appendItems(data);
                                    }
                                }
                            } else {
                                // A nonzero ret rolls the page back and also replaces the list's
                                // load text.
                                page = previousPage;

                                listView.setLoadTvText("");
                            }
                        } else {
                            page = previousPage;
                            Logger.error("", "获取发现列表的数据存在问题，待查:");
                        }
                        if (listView != null) {
                            // Load-more finishes with onLoadComplete rather than
                            // onRefreshComplete, on every outcome including the error path.
                            listView.onLoadComplete();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingMore = false;
                        page = previousPage;
                        Logger.error("", "获取发现列表的数据表失败");
                        if (error != null) {
                            Logger.error("", "获取发现列表的数据失败原因" + error.getMessage(), error);

                        }
                        if (listView != null) {
                            listView.onLoadComplete();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the back icon is registered with this listener, so any other id falls through without
     * action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            goBack();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void goBack() {
        finish();
    }


}
