/*
 * Lists the current user's saved addresses and lets the user pick one, make one the default, or
 * open the form to add another. onResume asks the list to refresh, and the list's onRefresh
 * callback reloads from the server through loadAddresses. A row tap tagged "item" copies that
 * row's id, address, name and phone into UserSession and closes the screen. A tap tagged "nomal"
 * sends a set-default request and refreshes the list on success. The flags loading and
 * settingDefault each allow one request of their kind at a time, and both callbacks clear them.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.AddressAdapter;
import com.hm750.www.heima.models.AddressManagerModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.MyNListView;
import com.hm750.www.heima.views.TitleLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:更多地址管理
 */

public class AddressManagerActivity extends BaseNActivity{

    /**
     * Set to this activity in initData; initView passes it to the adapter, so initData must run
     * first.
     */
    private Context context;
    private TitleLayout titleLayout;
    private View bottomBar;
    private MyNListView listView;
    private AddressAdapter adapter;
    private TextView addButton;

    /**
     * True while the address list request is in flight; a refresh during that time sends nothing.
     */
    private boolean loading;
    /**
     * True while a set-default request is in flight, so repeated taps send only one request.
     */
    private boolean settingDefault;

    @Override
    public int getLayoutId() {
        return R.layout.act_address_manager;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initData() {
        context = this;
    }

    @Override
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.tl_title);
        titleLayout.setTitleLayoutContent(null,R.drawable.back3,"收货地址管理",null,0);

        bottomBar = findViewById(R.id.v_btm);
        listView = (MyNListView) findViewById(R.id.lv_more_address);
        addButton = (TextView) findViewById(R.id.tv_add_address);
        adapter = new AddressAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so an address just added in the edit form shows up
        // without a manual pull.
        listView.refresh();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        titleLayout.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadAddresses();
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
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtils2.isRapidClick(500)){
                    // Opens the add form; the new entry appears through the onResume refresh when
                    // that form closes.
                    ActivityNavigator.startAddressEditActivity(context,"",0);
                }
            }
        });
        adapter.setOnAddressClickListener(new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClick(AddressManagerModel.DataBean item, int position, String tag) {
                // Taps with no row data, or a repeat reported by isRapidClick, do nothing.
                if (!CommonUtils2.isRapidClick(500) && item != null){
                    String addressId = item.getId();
                    String address = item.getAddress();
                    String name = item.getName();
                    String phone = item.getPhone();

                    // item
                    if (CommonUtils2.isEqualOrBothEmpty(tag,"item")){
                        // 用户选择了地址
                        UserSession.setNormalAddressId(addressId);
                        UserSession.setNormalAddress(address);
                        UserSession.setNormalName(name);
                        UserSession.setNormalPhone(phone);

                        // The choice is kept only in UserSession; the screen closes without
                        // setting any result.
                        finish();
                    }else if (CommonUtils2.isEqualOrBothEmpty(tag,"nomal")){
                        // 设置为默认地址
                        setDefaultAddress(addressId);
                    }
                }
            }
        });
    }

    /**
     * 加载地址列表
     */

    private void loadAddresses() {
        try {
            if (!loading){
                loading = true;

                Map<String,String> params = new HashMap<>();
                params.put("userid",UserSession.getUserGuid());
                ApiRequests.getAddresses("Getaddress", params, new Response.Listener<AddressManagerModel>() {
                    @Override
                    public void onResponse(AddressManagerModel response) {
                        loading = false;
                        if (response != null){
                            Logger.info("TAG",""+response.toString());
                            if (response.getRet() == 0){
                                List<AddressManagerModel.DataBean> data = response.getData();
                                // A missing or empty list leaves the adapter's old rows in place;
                                // nothing is cleared, so deleting the last address on the server
                                // would not empty this screen.
                                if (data != null && data.size() > 0){
                                    adapter.setAddresses(data);
                                }
                            }
                        }
                        // Ends the list's refreshing state whether or not rows arrived, and the
                        // error path does the same.
                        if (listView != null){
                            listView.onRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loading = false;
                        if (listView != null){
                            listView.onRefreshComplete();
                        }
                        // A failed load is only logged; the user sees no message.
                        Logger.error("TAG","获取地址错误:"+volleyError+" :"+volleyError.getMessage());
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 设置为默认地址
     * @param id 地址id
     */
    private void setDefaultAddress(String id){

        try {
            if (!settingDefault){
                settingDefault = true;

                Map<String,String> params = new HashMap<>();
                params.put("userid",UserSession.getUserGuid());
                params.put("address_id",id);
                ApiRequests.setDefaultAddress("Setdefaultaddress", params, new Response.Listener<NetBean>() {
                    @Override
                    public void onResponse(NetBean response) {
                        settingDefault = false;
                        if (response != null){
                            Logger.info("TAG",""+response.toString());
                            // On success the whole list is reloaded, so which row is the default
                            // comes from the server rather than from local changes.
                            if (response.getRet() == 0){
                                ToastUtil.show("");
                                // 刷新列表
                                listView.refresh();
                            }else {
                                ToastUtil.show("");
                            }
                        }else {
                            ToastUtil.show("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Cleared before anything else so a failed request does not block later
                        // set-default taps.
                        settingDefault = false;
                        Logger.error("TAG",""+volleyError+" :"+volleyError.getMessage());
                        ToastUtil.show("");
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
