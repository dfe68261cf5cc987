/*
 * One tab of the find list: a LoadMoreRecyclerView filled by paged getFundingList requests for a
 * fixed category. Each onPageSelected reloads page 0 and replaces the adapter's items. Reaching
 * the bottom fetches the next page and appends it, as long as the last response's more flag is
 * non-zero. The loading and loadingMore flags keep a first-page request and a next-page request
 * from overlapping, and page together with previousPage lets a failed next-page request roll back.
 * Item taps open the crowdfunding detail screen with the tapped position.
 */
package com.hm750.www.heima.views.a;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.FindRecyclerAdapter;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.models.FindItemModel;
import com.hm750.www.heima.views.LoadMoreRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述  发现，分类数据
 */

public class FindTabPage extends BasePage {
    private RelativeLayout rootLayout;
    private LoadMoreRecyclerView recyclerView;
    private FindRecyclerAdapter adapter;

    private int category;
    private int tabIndex;
    private boolean loading;
    private boolean loadingMore;
    private int page;
    private int previousPage;
    /**
     * Copied from each response's getMore(). It starts at 0, so the bottom listener loads nothing
     * until a response reports a non-zero value.
     */
    private int moreFlag;

    /**
     * super(context) calls createView before category is assigned. createView does not read
     * category, which is used only later when requests are built.
     */
    public FindTabPage(Context context, int category) {
        super(context);
        this.category = category;
    }


    @Override
    public View createView() {
        View root = View.inflate(context, R.layout.find_tab_pager, null);
        rootLayout = (RelativeLayout) root.findViewById(R.id.rl_root);
        recyclerView = (LoadMoreRecyclerView) root.findViewById(R.id.lrv_find_tab);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FindRecyclerAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollAtBottomListener(new LoadMoreRecyclerView.OnScrollAtBottomListener() {
            @Override
            public void onBottomReached() {
                if (moreFlag != 0) {
                    loadNextPage();
                }
            }
        });
        adapter.setOnItemClickListener(new FindRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Taps within the 500 ms rapid-click window are ignored. The position goes to the
                // detail screen as a string, along with the key findF and 0.
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startCrowdfundingDetailActivity(context, "findF", pos + "", 0);
                }
            }
        });
        return root;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        tabIndex = position;
        loadFirstPage();
    }

    /**
     * Does nothing while either request is in flight. A null response, a non-zero ret or an empty
     * list leaves the current items as they are, and a null response also keeps the previous more
     * flag.
     */
    private void loadFirstPage() {
        if (!loading && !loadingMore) {
            loading = true;

            page = 0;

            Map<String, String> params = new HashMap<>();
            params.put("category", category + "");
            params.put("page", page + "");
            Logger.error("msgmsg", "mpage" + page + "curpage" + tabIndex);

            ApiRequests.getFundingList("findlist" + tabIndex, params, new Response.Listener<FindItemModel>() {
                @Override
                public void onResponse(FindItemModel response) {
                    loading = false;
                    if (response != null) {
                        moreFlag = response.getMore();
                        int retError = response.getRet();
                        if (retError == 0) {
                            Logger.info("TAG", "发现页分类列表数据：" + response.toString());
                            List<FindItemModel.DataBean> findList = response.getData();
                            if (findList != null && findList.size() > 0) {
                                adapter.setItems(findList);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    Logger.info("TAG", "发现页分类列表数据错误：" + error + "  :" + error.getMessage());
                }
            });
        }
    }

    /**
     * page is advanced before the request and restored on failure. From page 2, previousPage
     * becomes 2 and page 3 is requested; an error or a non-zero ret sets page back to 2, so the
     * next bottom reach asks for 3 again.
     */
    private void loadNextPage() {
        if (!loadingMore && !loading) {
            loadingMore = true;

            previousPage = page;
            page++;

            Map<String, String> params = new HashMap<>();
            params.put("category", category + "");
            params.put("page", page + "");

            ApiRequests.getFundingList("findlist" + tabIndex, params, new Response.Listener<FindItemModel>() {
                @Override
                public void onResponse(FindItemModel response) {
                    loadingMore = false;
                    if (response != null) {
                        moreFlag = response.getMore();
                        int retError = response.getRet();
                        if (retError == 0) {

                            Logger.info("TAG", "发现页分类列表更多数据：" + response.toString());
                            List<FindItemModel.DataBean> findList = response.getData();
                            if (findList != null && findList.size() > 0) {
                                // New items are inserted at one less than the adapter's item
                                // count, so with 11 items the new block starts at position 10.
                                int startPosition = adapter.getItemCount() - 1;
                                adapter.appendItems(startPosition, findList);
                            }
                        } else {
                            // A ret of 0 with an empty list keeps the advanced page. A non-zero
                            // ret rolls the page back and also marks the adapter as having no more
                            // data.
                            page = previousPage;
                            adapter.setNoMoreData(true);
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingMore = false;
                    page = previousPage;
                    Logger.info("TAG", "发现页分类列表更多数据错误：" + error + "  :" + error.getMessage());
                }
            });
        }
    }
}
