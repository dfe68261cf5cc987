/*
 * Lists the support tiers of one funding project, identified by the "vid" intent extra, and sends
 * the user to payment confirmation for the tier they tap. loadData asks the pull-to-refresh list
 * to refresh, and the refresh listener set in onViewReady calls requestData, which fills the
 * adapter. A tap on a tier is checked for remaining shares. Fixed-price tiers go straight to
 * confirmation, while zero-price tiers first open a dialog where the user enters an amount. The
 * loading flag keeps refreshes from overlapping.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.SupportAdapter;
import com.hm750.www.heima.models.ISupportModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.views.MyNListView;
import com.hm750.www.heima.views.PaymentDialog;

import java.util.List;

public class ISupportActivity extends BaseNActivity{
    private Context context;
    private String fundingId;
    /**
     * Remaining-days value from the "lastDay" extra, defaulting to 0; it is only handed to the
     * adapter.
     */
    private int lastDay;
    private RelativeLayout titleRoot;
    private ImageView backView;
    private TextView backText;
    private ImageView nextView;
    private TextView nextText;
    private TextView titleView;
    private MyNListView listView;
    private SupportAdapter adapter;//我要支持listview适配器
    private PaymentDialog paymentDialog;//付款信息编辑框
    /**
     * Set while a fund-items request is in flight and cleared in both callbacks, so repeated
     * pull-to-refresh gestures do not stack requests.
     */
    private boolean loading=false;
    @Override
    public void initData() {
        context=this;
        fundingId=getIntent().getStringExtra("vid");
        lastDay=getIntent().getIntExtra("lastDay",0);
    }

    @Override
    public void initView() {
        titleRoot=(RelativeLayout)findViewById(R.id.rl_title_root);
        backView=(ImageView)findViewById(R.id.iv_back);
        backText=(TextView) findViewById(R.id.tv_back);
        nextView=(ImageView)findViewById(R.id.iv_next);
        nextText=(TextView)findViewById(R.id.tv_next);
        titleView=(TextView)findViewById(R.id.tv_title);

        listView=(MyNListView)findViewById(R.id.lv_ai);
        adapter=new SupportAdapter(context,lastDay);
        listView.setAdapter(adapter);
        AppConfig.bindViews(backText,null,backView,R.drawable.back3,titleView,"",nextText,null,nextView,0);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is the only path that loads data; onLoadMore does nothing, so
                // every list comes from a single request.
                requestData();
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        adapter.setOnSupportClickListener(new SupportAdapter.OnSupportClickListener() {
            @Override
            public void onSupportClick(ISupportModel.DataBean bean,int i) {
                if (CommonUtils2.isRapidClick(500))return;
                if (bean!=null) {
                    int pq = bean.getPq();
                    int hasNum = bean.getHasnum();
                    // Shares still open; for example, pq 10 with hasnum 10 gives 0, so the tap is
                    // refused. A pq of 0 skips this check whatever hasnum is.
                    int rqNum=pq-hasNum;//还需要多少份（筹款数量-已筹集的数量）
                    String title=bean.getTitle();
                    int itemId=bean.getId();
                    int unitPrice=bean.getAmount();//每份的金额
                    if (rqNum<=0&&pq>0){//已经抽完
                        ToastUtil.show("");
                        return;
                    }
                    // An amount of 0 means the user chooses the sum in PaymentDialog; otherwise
                    // the tier's own amount is passed as the payment sum.
                    if (unitPrice==0){//高级筹款项目，用户选择金额
                        openPayment(fundingId,""+itemId,title);
                    }else{//普通筹款项目
                        ActivityNavigator.startConfirmPaymentActivity(context,"",fundingId,""+itemId,"",title,unitPrice,0);
                    }
                }
            }
        });
    }
    /**
     * 打开付款界面
     */
    private void openPayment(String p_guid,String item_ids,String title){
        paymentDialog=new PaymentDialog(this);
        paymentDialog.show();
        paymentDialog.setListener(new PaymentDialog.PaymentListener() {
            @Override
            public void onConfirm(int type, String sum) {
                if (CommonUtils2.isRapidClick(500))return;
                if (!TextUtils.isEmpty(sum)){
                    // The parsed sum must be at least 1, so "0" is refused.
                    int sumI= CommonUtils2.toIntOrZero(sum);
                    if (sumI<1){
                        ToastUtil.show("输入金额不正确");
                        return;
                    }
                    ActivityNavigator.startConfirmPaymentActivity(context,"",p_guid,item_ids,"",title,sumI,0);
                }else{
                    ToastUtil.show("金额不能为空");
                }
            }
        });
    }
    @Override
    public void loadData() {
        listView.refresh();
    }

    /**
     * 请求筹款项目数据
     */
    private void requestData(){
        try {
            if (!loading) {
                loading = true;
                ApiRequests.getFundingItems("getfundingitems", "" + fundingId, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((ISupportModel) response);
                    }

                    public void handleResponse(ISupportModel response) {
                        loading = false;
                        if (response != null) {
                            Logger.info("TAG",""+response.toString());
                            if (response.getRet()==0){
                                List<ISupportModel.DataBean> datas=response.getData();
                                // Only a non-empty list replaces the adapter items, so an empty or
                                // failed result keeps the rows already shown.
                                if (datas!=null&&datas.size()>0){
                                    adapter.updateItems(datas);
                                }
                            }
                        }
                        // Runs whatever the ret value or a null response, so the refresh indicator
                        // always stops after a reply.
                        if (listView!=null)listView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loading = false;
                        if (listView!=null)listView.onRefreshComplete();
                        Logger.error("TAG",""+volleyError+" :"+volleyError.getMessage());
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_isupport;
    }

    @Override
    public View getLayoutView() {
        return null;
    }
}
