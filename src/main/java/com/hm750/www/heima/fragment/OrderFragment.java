/*
 * Lists the user's orders for one status tab: the tab title, given through newInstance, selects a
 * status code that is sent with the user's guid in a trade-list request. Orders are reloaded on
 * every resume and on pull-to-refresh, with an isLoading flag preventing overlapping requests.
 * Tapping an order's project opens its crowdfunding detail, and tapping the order opens the
 * payment-confirmation screen with its trade number, title and amount.
 */
package com.hm750.www.heima.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.TradeListAdapter;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.models.TradeListModel;
import com.hm750.www.heima.views.MyNListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends Fragment {

    /**
     * Replaced by the "title" argument in onViewCreated; loadOrders uses it to choose the status
     * code and to build the request's first argument.
     */
    private String title = "Defaut Value";
    private Context context;
    private MyNListView listView;
    private TradeListAdapter orderAdapter;
    /**
     * Set before the request is sent and cleared in both callbacks, so a resume and a refresh
     * arriving together send one request.
     */
    private boolean isLoading;

    /**
     * The title is stored in the arguments bundle and read back in onViewCreated; it must equal
     * one of the five status labels used in loadOrders to select a specific status.
     */
    public static OrderFragment newInstance(String title) {
        //配置传递参数
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mine_order, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();

        if (getArguments() != null) {
            title = getArguments().getString("title");
        }

        listView = (MyNListView) view.findViewById(R.id.mnlv_project);
        listView.setBackgroundResource(R.color.color_gray_f4f5f6);
        listView.setVerticalScrollBarEnabled(false);
        // The footer is hidden and onLoadMore does nothing, so the whole list comes from one
        // request.
        listView.hideFooter();
        orderAdapter = new TradeListAdapter(context);
        listView.setAdapter(orderAdapter);
        listView.refresh();
        listView.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore() {

            }
        });
        orderAdapter.setOnTradeActionListener(new TradeListAdapter.OnTradeActionListener() {
            @Override
            public void onTradeFundingClick(String id) {
                if (!CommonUtils2.isRapidClick(500)) {
                    // Orders with an empty project id open nothing.
                    if (!TextUtils.isEmpty(id)) {
                        ActivityNavigator.startCrowdfundingDetailActivity(context, "MOF", id, 0);
                    }
                }
            }

            @Override
            public void onTradeItemClick(TradeListModel.DataBean data) {
                if (!CommonUtils2.isRapidClick(500)) {
                    if (data != null) {
                        int trade_no = data.getTrade_no();
                        String title = data.getItem_title();
                        int price = data.getAmount();
                        // Only positive trade numbers open the payment screen; the trade number is
                        // passed as a string, together with two empty strings, the item title and
                        // the amount.
                        if (trade_no > 0) {
                            ActivityNavigator.startConfirmPaymentActivity(context, "MOF", "", "", trade_no + "", title, price, 0);
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the tab whenever it returns to the foreground.
        loadOrders();
    }

    private void loadOrders() {
        try {
            if (!isLoading) {
                isLoading = true;
                Map<String, String> map = new HashMap<>();  // 0:待付款；1：已付款；2：退款中；3：已退款
                // Title-to-code mapping: "全部" sends "-1", the four status labels send "0" to "3"
                // (for example "退款中" sends "2"), and any other title sends "4".
                if (CommonUtils2.isEqualOrBothEmpty("全部", title)) {
                    map.put("type", "-1");
                } else if (CommonUtils2.isEqualOrBothEmpty("待付款", title)) {
                    map.put("type", "0");
                } else if (CommonUtils2.isEqualOrBothEmpty("已付款", title)) {
                    map.put("type", "1");
                } else if (CommonUtils2.isEqualOrBothEmpty("退款中", title)) {
                    map.put("type", "2");
                } else if (CommonUtils2.isEqualOrBothEmpty("已退款", title)) {
                    map.put("type", "3");
                } else {
                    map.put("type", "4");
                }
                // The guid from UserSession identifies whose orders are requested.
                map.put("userid", UserSession.getUserGuid());
                Logger.error("msgmsg", "我的订单 map" + map.toString());
                // The first argument joins "Getitemlistbyuser" with the tab title, so each tab
                // passes a different value.
                ApiRequests.getUserTrades("Getitemlistbyuser" + title, map, new Response.Listener<TradeListModel>() {
                    @Override
                    public void onResponse(TradeListModel response) {
                        isLoading = false;
                        if (response != null) {
                            Logger.info("TAG", "我的订单:" + response.toString());
                            // A non-zero ret leaves the previously shown orders unchanged.
                            if (response.getRet() == 0) {  // 服务端正常返回了数据
                                List<TradeListModel.DataBean> datas = response.getData();
                                // An empty result clears the tab; a null one leaves the adapter's
                                // previous orders in place.
                                if (datas != null) {
                                    orderAdapter.updateOrders(datas);
                                }
                            }
                        }
                        // Reached for every success outcome, including a null response, so the
                        // refresh indicator always stops.
                        if (listView != null)
                            listView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        if (listView != null)
                            listView.onRefreshComplete();
                        Logger.error("TAG", "获我的订单错误:" + error + " :" + error.getMessage());
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
