/*
 * Fetches the hot category list for the current user and shows it in a pull-to-refresh list,
 * opening a column detail screen when a category is tapped. The base activity hooks share state
 * through fields: initData stores the context, initView builds the list and adapter with it and
 * registers the listeners, and loadData starts a refresh. The list's onRefresh callback calls
 * loadCategories, whose Volley callbacks fill the adapter and end the refresh. A loading flag
 * allows only one category request at a time.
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
import com.hm750.www.heima.adapter.ClassifyAdapter;
import com.hm750.www.heima.models.HotCategoryModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.MyNListView;

public class MoreCateActivity extends BaseNActivity {

    private String firstExtra;
    private String secondExtra;
    /**
     * Holds the activity so the anonymous listeners can pass it as a Context; it is set in
     * initData and used in initView for the adapter, so if initData has not run first the adapter
     * is built with a null context.
     */
    private Context context;
    private RelativeLayout titleRoot;
    private ImageView backIcon;
    private TextView backText;
    private ImageView nextIcon;
    private TextView nextText;
    private TextView titleText;
    private MyNListView listView;
    private ClassifyAdapter adapter;
    /**
     * True from the moment a category request is sent until its success or error callback runs;
     * refreshes in that window send nothing.
     */
    private boolean loading;

    @Override
    public void initData() {
        context = this;
        Intent intent = getIntent();

        firstExtra = intent.getStringExtra("");
        secondExtra = intent.getStringExtra("");


    }

    @Override
    public int getLayoutId() {
        return R.layout.act_morecate;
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
        AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, "", nextText, null, nextIcon, 0);

        listView = (MyNListView) findViewById(R.id.lv_classify);
        adapter = new ClassifyAdapter(context);
        listView.setAdapter(adapter);


        bindListeners();

    }

    @Override
    public void loadData() {
        // Goes through the list view instead of calling loadCategories directly, so the request
        // starts from the onRefresh callback registered in bindListeners; listView must already be
        // set by initView.
        listView.refresh();
    }

    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            // Load-more is empty, so the category list is only replaced by a full refresh and
            // never extended.
            @Override
            public void onLoadMore() {

            }
        });

        adapter.setOnClassifyClickListener(new ClassifyAdapter.OnClassifyClickListener() {
            @Override
            public void onClassifyClick(View view, int position, String titleOfClick, HotCategoryModel.DataBean itemOfClick) {
                // The tap is dropped when isRapidClick(500) reports true, and a null item is
                // ignored, so only a real category's id reaches the column detail screen.
                if (!CommonUtils2.isRapidClick(500)) {
                    if (itemOfClick != null) {
                        int id = itemOfClick.getId();
                        ActivityNavigator.startColumnDetailActivity(context, "", id, true,0);
                    }
                }
            }
        });


    }

    private void loadCategories() {
        if (!loading) {
            loading = true;
            ApiRequests.getHotCategories("", true, UserSession.getUserGuid(),
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((HotCategoryModel) response);
                        }


                        private void handleResponse(HotCategoryModel response) {
                            // Cleared first, so later steps in this handler do not decide whether
                            // a new refresh can start.
                            loading = false;
                            if (response != null) {
                                Logger.info("", "" + response.toString());
                                // Only ret 0 replaces the adapter items; any other code keeps the
                                // current list, but the refresh is still ended below.
                                if (response.getRet() == 0) {
                                    adapter.setItems(response.getData());
                                }
                            } else {
                                Logger.error("", "");
                            }

                            // onRefreshComplete runs for null and non-null responses alike, and
                            // the error listener does the same.
                            if (listView!=null){
                                listView.onRefreshComplete();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Mirrors the success path: the flag is cleared and the refresh ended,
                            // leaving the current items unchanged.
                            loading = false;
                            Logger.error("", "");
                            if (error != null) {
                                Logger.error("", "" + error.getMessage(), error);
                            }
                            if (listView!=null){
                                listView.onRefreshComplete();
                            }
                        }
                    });
        }

    }

}
