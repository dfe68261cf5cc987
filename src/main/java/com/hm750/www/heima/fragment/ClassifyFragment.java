/*
 * Shows a hot-categories list under a header that holds a horizontal strip of hot columns. A
 * pull-to-refresh on the list starts two independent requests, one for categories and one for
 * columns, and each finishes the refresh when it returns. Taps on columns subscribe, unsubscribe
 * or open the column detail. Taps on categories and the two "more" links open other screens
 * through ActivityNavigator. Two boolean flags keep each request type from overlapping with
 * itself.
 */
package com.hm750.www.heima.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.ClassifyAdapter;
import com.hm750.www.heima.adapter.HotClumAdapter;
import com.hm750.www.heima.models.HotCategoryModel;
import com.hm750.www.heima.models.HotClumModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.MyNListView;

import java.util.HashMap;
import java.util.Map;

public class ClassifyFragment extends BaseFragment {

    private Context context;

    private MyNListView listView;
    private ClassifyAdapter classifyAdapter;

    private LinearLayout headerView;
    private RelativeLayout columnLayout;
    private TextView columnTitle;
    private TextView columnMore;
    private RelativeLayout categoryLayout;
    private TextView categoryTitle;
    private TextView categoryMore;
    private RecyclerView columnRecycler;
    private HotClumAdapter columnAdapter;

    /**
     * Set when a category request starts and cleared in both its success and error callbacks, so a
     * new refresh can load again after any outcome.
     */
    private boolean loadingCategories;
    /**
     * Same role as loadingCategories, but for the hot-column request.
     */
    private boolean loadingColumns;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params are set explicitly on the next line to
        // fill the container.
        View rootView = inflater.inflate(R.layout.frag_classify,null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        listView = (MyNListView) view.findViewById(R.id.lv_classify);
        listView.setVerticalScrollBarEnabled(false);
        // The header is inflated separately and added to the list as a header view, so the column
        // strip scrolls together with the category rows.
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head_hotcategory_layout,null);
        columnLayout = (RelativeLayout)headerView.findViewById(R.id.rl_clum);
        columnTitle = (TextView)headerView.findViewById(R.id.tv_clum);
        columnMore = (TextView)headerView.findViewById(R.id.tv_clum_more);
        categoryLayout = (RelativeLayout)headerView.findViewById(R.id.rl_cate);
        categoryTitle = (TextView)headerView.findViewById(R.id.tv_cate);
        categoryMore = (TextView)headerView.findViewById(R.id.tv_cate_more);
        columnRecycler = (RecyclerView) headerView.findViewById(R.id.rv_clum);
        columnRecycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        // The adapter starts with no data; loadHotColumns fills it later through updateClums.
        columnAdapter = new HotClumAdapter(context,null);
        columnRecycler.setAdapter(columnAdapter);
        listView.addHeaderView(headerView);
        classifyAdapter = new ClassifyAdapter(context);
        listView.setAdapter(classifyAdapter);
        // Listeners are installed before refreshList, so the refresh listener is already in place
        // when the list is told to refresh.
        setListeners();
        refreshList();
    }

    private void setListeners() {
        listView.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Both requests start together without waiting on each other, and each calls
                // onRefreshComplete when it returns. One refresh can therefore end the refresh
                // state twice, whichever request finishes first.
                loadHotCategories();
                loadHotColumns();
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        columnAdapter.setOnClumActionListener(new HotClumAdapter.OnClumActionListener() {
            @Override
            public void onClumAction(View v, int position, String action, HotClumModel.DataBean item) {
                // Null items are ignored. The action string picks the behavior, and any action
                // other than the three below does nothing.
                if (item != null){
                    int id = item.getId();
                    if (CommonUtils2.isEqualOrBothEmpty(action,"subscribe")){
                        // The int id becomes a string by concatenation, so id 42 is sent as "42".
                        subscribe(id+"",true);
                    }else if (CommonUtils2.isEqualOrBothEmpty(action,"un_subscribe")){
                        subscribe(id+"",false);
                    }else if (CommonUtils2.isEqualOrBothEmpty(action,"item")){
                        // The column path passes false as the fourth argument, while the category
                        // path below passes true to the same navigator method.
                        ActivityNavigator.startColumnDetailActivity(context,"cf",id,false,0);
                    }
                }
            }
        });

        classifyAdapter.setOnClassifyClickListener(new ClassifyAdapter.OnClassifyClickListener() {
            @Override
            public void onClassifyClick(View v, int position, String action, HotCategoryModel.DataBean item) {
                // Taps that CommonUtils2.isRapidClick(500) reports as rapid are dropped, so a
                // double tap opens one screen, not two.
                if (!CommonUtils2.isRapidClick(500)) {
                    if (item != null) {
                        int id = item.getId();
                        ActivityNavigator.startColumnDetailActivity(context, "cf", id, true, 0);
                    }
                }
            }
        });
        columnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same 500 ms rapid-click check guards both "more" links.
                if (!CommonUtils2.isRapidClick(500))
                    ActivityNavigator.startAllColumnActivity(context, "cf", 0);
            }
        });
        categoryMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils2.isRapidClick(500))
                    ActivityNavigator.startMoreCategoryActivity(context, "classifyFragment", 0);
            }
        });
    }

    /**
     * Public, so a holder of the fragment can trigger the same list refresh that onViewCreated
     * does.
     */
    public void refreshList(){
        listView.refresh();
    }

    private void loadHotCategories(){
        // A call made while a category request is still in flight returns at once without sending
        // anything.
        if(!loadingCategories){
            loadingCategories = true;
            // TextUtils.isEmpty is true for null and for "", and in either case the request sends
            // "0" as the user id.
            String userId = UserSession.getUserGuid();
            ApiRequests.getHotCategories("loadHotCatagy", false, TextUtils.isEmpty(userId) ? "0" : userId, new Response.Listener<HotCategoryModel>() {
                @Override
                public void onResponse(HotCategoryModel response) {
                   loadingCategories = false;
                    if(response!=null) {
                        Logger.info("msgmsg", "获取热门分类列表的数据:" + response.toString());
                        // Only ret 0 replaces the adapter items. Any other ret leaves the current
                        // list as it is and just logs the response.
                        if(response.getRet()==0)
                        classifyAdapter.setItems(response.getData());
                    }else
                        Logger.error("msgmsg", "获取热门分类列表的数据存在问题，待查:");
                    // The refresh indicator is ended on success and on a null response alike, so
                    // the list does not stay in its refreshing state.
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingCategories = false;
                    Logger.error("msgmsg", "获取热门分类列表的数据失败");
                    if (error != null)
                        Logger.error("msgmsg", "获取热门分类列表的数据原因" + error.getMessage(), error);
                    // Errors also end the refresh, and the flag was already cleared above so the
                    // next pull can retry.
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Mirrors loadHotCategories, but for the column strip, with its own flag so the two requests
     * do not block each other.
     */
    private void loadHotColumns(){
        if(!loadingColumns){
            loadingColumns = true;
            String userId = UserSession.getUserGuid();
            ApiRequests.getHotColumns("getHotClum", TextUtils.isEmpty(userId) ? "0" : userId, new Response.Listener<HotClumModel>() {
                @Override
                public void onResponse(HotClumModel response) {
                    loadingColumns = false;
                    if (response!=null){
                        Logger.info("msgmsg", "获取热门栏目列表的数据:" + response.toString());
                        // Columns are updated only on ret 0; otherwise the strip keeps its
                        // previous contents.
                        if(response.getRet()==0){
                            columnAdapter.updateClums(response.getData());
                        }
                    }else
                        Logger.error("msgmsg", "获取热门栏目列表的数据存在问题，待查:");
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingColumns = false;
                    Logger.error("msgmsg", "获取热门栏目列表的数据失败");
                    if (error != null)
                        Logger.error("msgmsg", "获取热门栏目列表的数据原因" + error.getMessage(), error);
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * 栏目订阅和取消订阅
     */
    private void subscribe(String columId, final boolean isSubscribe){
        // Here the user id goes into the parameters as returned, with no "0" substitution like the
        // load methods use.
        String userId = UserSession.getUserGuid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("column", columId);
        // isSubscribe chooses between subscribing and unsubscribing in the request, and it is
        // final so the callback can use it to pick the toast text.
        ApiRequests.changeSubscription("userSub", isSubscribe, params, new Response.Listener<NetBean>() {
            @Override
            public void onResponse(NetBean response) {
                if (response != null) {
                    Logger.info("msgmsg", "订阅、取消订阅的数据:" + response.toString());
                    // A nonzero ret shows no toast and only the logged response remains; the error
                    // path below also shows nothing to the user.
                    if(response.getRet()==0){
                        if (isSubscribe) {
                            ToastUtil.show("订阅成功");
                        } else {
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
                Logger.error("msgmsg", "订阅、取消订阅的数据失败");
                if (error != null)
                    Logger.error("msgmsg", "订阅、取消订阅的数据原因" + error.getMessage(), error);
            }
        });
    }

    /**
     * Only defers to the framework; the loading flags and adapters are not reset here.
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
