/*
 * Keyword search whose results open video, article or funding detail screens, fetched page by page
 * starting at page 0. The keyboard's search action stores the typed keyword and requests page 0,
 * replacing the adapter's items. Reaching the end of the list triggers onLoadMore, which requests
 * the next page and appends it. The searching and loadMore flags keep the two kinds of request
 * from overlapping. statePage and temppage track the current page and roll it back when a
 * load-more fails.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.MoreVideoAdapter2;
import com.hm750.www.heima.models.MoreVideoModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.KeyboardUtil;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.views.MyNListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseNActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private Context context;
    private EditText etSearch;
    private ImageView iv_search_clear;
    private TextView tv_cancle;
    private MyNListView lv_search_result;
    private MoreVideoAdapter2 moreVideoAdapter;
    /**
     * Last page number requested: reset to 0 by a new search and increased by 1 for each
     * load-more.
     */
    private int statePage = 0;
    /**
     * Page held before the current load-more, restored if that request fails.
     */
    private int temppage = 0;
    private boolean loadMore;
    /**
     * Maintained by onScroll. It is false while every item fits on screen, and then onLoadMore
     * does nothing.
     */
    private boolean canLoadMore;
    private boolean searching;
    /**
     * Set only when the keyboard search action fires; later load-more requests reuse it.
     */
    private String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.act_search;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initView() {
        etSearch = (EditText) findViewById(R.id.et_serach_text);
        iv_search_clear = (ImageView) findViewById(R.id.iv_search_clear_text);
        tv_cancle = (TextView) findViewById(R.id.tv_srearch_cancel);
        lv_search_result = (MyNListView) findViewById(R.id.lv_morevedio);
        moreVideoAdapter = new MoreVideoAdapter2(context);
        lv_search_result.setAdapter(moreVideoAdapter);
    }

    @Override
    public void initData() {
        context = this;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        iv_search_clear.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        lv_search_result.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh ends at once without fetching anything again.
                lv_search_result.onRefreshComplete();
            }

            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    loadMoreResults();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 5 visible of 5 total gives false (no more to scroll to); 5 visible of
                // 20 gives true.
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

        moreVideoAdapter.setOnMoreVideoClickListener(new MoreVideoAdapter2.OnMoreVideoClickListener() {
            @Override
            public void onMoreVideoClick(String title, int flag, MoreVideoModel.DataBean dataBean) {
                if (dataBean != null) {
                    String type = dataBean.getType();
                    int itemId = dataBean.getId();
                    // The result's type string picks the detail screen and the numeric id is
                    // passed as a string. Types matching none of the three open nothing.
                    if (CommonUtils2.isEqualOrBothEmpty("video", type)) {
                        ActivityNavigator.startVideoDetailActivity(context, "", itemId + "", 0);
                    } else if (CommonUtils2.isEqualOrBothEmpty("article", type)) {
                        ActivityNavigator.startArticleDetailActivity(context, "", itemId + "", 0);
                    } else if (CommonUtils2.isEqualOrBothEmpty("funding", type)){

                        ActivityNavigator.startCrowdfundingDetailActivity(context,"",itemId+"",0);
                    }
                }
            }
        });
    }

    //搜索第一页数据
    private void searchFirstPage() {
        // A search started while either request is pending is dropped, not queued.
        if (!loadMore && !searching) {
            searching = true;
            // Resetting to 0 makes the next load-more ask for page 1.
            statePage = 0;
            Map<String, String> params = new HashMap<>();
            params.put("page", statePage + "");
            params.put("keyword", keyword);
            Logger.error("", params.toString());
            ApiRequests.searchVideos("Searchresult", params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleSearchResult((MoreVideoModel) response);
                }

                private void handleSearchResult(MoreVideoModel model) {
                    searching = false;
                    if (model != null) {
                        Logger.info("", model.toString());
                        int ret = model.getRet();
                        if (ret == 0) {
                            List<MoreVideoModel.DataBean> data = model.getData();
                            // A null or empty list, like a non-zero ret below, clears the adapter,
                            // so stale results from an earlier keyword disappear.
                            if (data != null && data.size() > 0) {
                                if (moreVideoAdapter != null) {
                                    moreVideoAdapter.setItems(data);
                                }
                            } else {
                                if (moreVideoAdapter != null) {
                                    moreVideoAdapter.setItems(null);
                                }
                            }
                        } else {
                            if (moreVideoAdapter != null) {
                                moreVideoAdapter.setItems(null);
                            }
                        }
                    } else {
                        // A null model leaves the current items in place.
                        Logger.error("", "获取搜索的数据存在问题，待查:");
                    }
                    if (lv_search_result != null) {
                        // The refresh indicator is ended on every path through this handler.
                        lv_search_result.onRefreshComplete();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    searching = false;
                    Logger.error("", "");
                    if (error != null) {
                        Logger.error("", error.getMessage() + "", error);
                    }
                    if (lv_search_result != null) {
                        lv_search_result.onRefreshComplete();
                    }
                }
            });
        }
    }

    //加载更多数据
    private void loadMoreResults() {
        // Same mutual exclusion as searchFirstPage, with the flags in the opposite roles.
        if (!searching && !loadMore) {
            loadMore = true;
            // Example: statePage 2 saves temppage 2 and requests page 3; on failure statePage goes
            // back to 2.
            temppage = statePage;
            statePage += 1;
            Map<String, String> params = new HashMap<>();
            params.put("page", statePage + "");
            params.put("keyword", keyword);
            Logger.error("", params.toString());
            ApiRequests.searchVideos("Searchresult", params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleMoreResult((MoreVideoModel) response);

                }

                private void handleMoreResult(MoreVideoModel model) {
                    loadMore = false;
                    if (model != null) {
                        Logger.info("", "搜索更多的数据:" + model.toString());
                        if (model.getRet() == 0) {
                            List<MoreVideoModel.DataBean> data = model.getData();
                            // An empty page appends nothing but keeps statePage advanced, so the
                            // next load-more asks for the page after it.
                            if (data != null && data.size() > 0) {
                                if (moreVideoAdapter != null) {
                                    moreVideoAdapter.appendItems(data);
                                }
                            }
                        } else {
                            // Only a non-zero ret rolls back the page. A null model leaves
                            // statePage advanced.
                            statePage = temppage;
                            ToastUtil.show("");
                        }
                    } else {
                        Logger.error("", "搜索更多的数据存在问题，待查:");
                    }
                    if (lv_search_result != null) {
                        // Load-more ends with onLoadComplete, while the first-page search ends
                        // with onRefreshComplete.
                        lv_search_result.onLoadComplete();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadMore = false;
                    statePage = temppage;
                    Logger.error("", "搜索更多的数据表失败");
                    if (error != null) {
                        Logger.error("", "搜索更多的数据失败原因" + error.getMessage(), error);
                    }
                    if (lv_search_result != null) {
                        lv_search_result.onLoadComplete();
                    }

                }
            });
        }
    }


    //键盘的搜索
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action runs a query. Returning false leaves the editor's default
        // handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtil.hideSoftInput(context, etSearch);
            keyword = etSearch.getText().toString();
            searchFirstPage();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_search_clear_text:
                // Clears only the typed text; the result list stays as it is.
                etSearch.getText().clear();
                break;
            case R.id.tv_srearch_cancel:
                finish();
                break;
        }
    }

}
