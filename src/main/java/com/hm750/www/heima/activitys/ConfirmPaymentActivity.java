/*
 * Shows a checkout screen for one funding item and takes the user through order creation and
 * third-party payment with the BeeCloud SDK. Intent extras supply the funding, item and order ids,
 * plus a title and a whole-yuan amount. With no order id, the user picks an address and enters a
 * WeChat id and a remark; tapping pay first creates a trade on the server, then starts payment
 * with the returned trade number. With an order id, the inputs are locked, the existing trade's
 * details are loaded for display, and pay goes straight to payment with that id. The chosen
 * payment type lives in the static AppConfig.timeout, which the payment rows write and which
 * startPayment, onResume and onDestroy read.
 */
package com.hm750.www.heima.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.models.TradeInfoModel;
import com.hm750.www.heima.models.TradeModel;
import com.hm750.www.heima.views.MSelectedRedio;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener itself, so one onClick switch on view ids handles back, address
 * selection, payment type and the pay button.
 */
public class ConfirmPaymentActivity extends BaseNActivity  implements View.OnClickListener {

    private Context context;

    private RelativeLayout titleRoot;
    private ImageView backIcon;
    private TextView backText;
    private ImageView nextIcon;
    private TextView nextText;
    private TextView titleText;
    private View bottomDivider;

    private ScrollView scrollView;

    //////标题及价格
    private TextView nameTitle;
    private TextView nameText;
    private TextView amountText;

    //////地址

    private RelativeLayout addressLayout;
    private TextView addressTitle;
    private ImageView addressFlag;
    private TextView addressContent;
    private RelativeLayout addressContentLayout;
    private TextView userNameText;
    private TextView userPhoneText;
    private TextView userAddressText;

    //////微信

    private RelativeLayout wxLayout;
    private TextView wxText;
    private EditText wxInput;

    //////备注

    private RelativeLayout remarkLayout;
    private TextView remarkTitle;
    private EditText remarkInput;

    //////支付方式

    private TextView payTitle;

    private RelativeLayout zfbLayout;
    private ImageView zfbFlag;
    private TextView zfbName;
    private MSelectedRedio zfbRadio;

    private RelativeLayout wxPayLayout;
    private ImageView wxPayFlag;
    private TextView wxPayName;
    private MSelectedRedio wxPayRadio;

    private RelativeLayout ylLayout;
    private ImageView ylFlag;
    private TextView ylName;
    private MSelectedRedio ylRadio;


    ///////////底部 支付
    private RelativeLayout bottomLayout;
    private TextView payButton;
    private TextView payAmountText;

    /////////支付
    private ProgressDialog progressDialog;//第三方付款界面加载

    /**
     * The ids come from the launching intent and stay fixed for the activity's life. orderId being
     * empty or not decides which mode the screen runs in: create a new trade, or pay an existing
     * one.
     */
    private String fundingId;
    private String itemId;
    private String orderId;

    private String title;
    private int amount;//这里单位是人民币元 发起支付时乘以100

    private String addressId;

    /**
     * These flags guard against sending a second create or load request while one is in flight.
     * Each response and error callback clears its flag, so a new request can be sent afterwards.
     */
    private boolean submittingTrade;
    private boolean loadingTradeInfo;

    /**
     * Must run before initView, because initPaySdk builds its ProgressDialog from the context
     * assigned here.
     */
    @Override
    public void initData() {
        context = this;

        fundingId = getIntent().getStringExtra("vid");
        itemId = getIntent().getStringExtra("cid");
        orderId = getIntent().getStringExtra("tid");

        title = getIntent().getStringExtra("title");
        // Defaults to 0 when the extra is missing. The pay button rejects any amount of 0 or less,
        // so no payment can start in that case.
        amount = getIntent().getIntExtra("amount", 0);
    }

    @Override
    public void initView() {
        titleRoot = findViewById(R.id.rl_title_root);

        backIcon = findViewById(R.id.iv_back);
        backText = findViewById(R.id.tv_back);

        nextIcon = findViewById(R.id.iv_next);
        nextText = findViewById(R.id.tv_next);

        titleText = findViewById(R.id.tv_title);
        AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, "", nextText, null, nextIcon, 0);

        bottomDivider = findViewById(R.id.v_btm);

        scrollView = findViewById(R.id.sv_acp);

        nameTitle = findViewById(R.id.tv_name_title);
        nameText = findViewById(R.id.tv_name);
        amountText = findViewById(R.id.tv_amount);
        // Title and amount are shown as given. The amount appears both here and in the bottom bar,
        // and is never edited on this screen.
        nameText.setText(title);
        amountText.setText(""+amount);

        addressLayout = findViewById(R.id.rl_address);
        addressTitle = findViewById(R.id.tv_address);
        addressFlag = findViewById(R.id.iv_address_flag);

        addressContent = findViewById(R.id.tv_address_content);
        addressContentLayout = findViewById(R.id.rl_address_content);
        userNameText = findViewById(R.id.tv_user_name);
        userPhoneText = findViewById(R.id.tv_user_phone);
        userAddressText = findViewById(R.id.tv_user_address);

        //////////微信

        wxLayout = findViewById(R.id.rl_wx);
        wxText = findViewById(R.id.tv_wx);
        wxInput = findViewById(R.id.et_wx_content);
        // For an existing order, the WeChat id cannot be changed. The field only shows the value
        // that loadTradeInfo fills in.
        if(!TextUtils.isEmpty(orderId)) {
            wxInput.setFocusable(false);
        }

        //////////备注

        remarkLayout = findViewById(R.id.rl_remark);
        remarkTitle = findViewById(R.id.tv_remark);
        remarkInput = findViewById(R.id.et_remark_content);
        if(!TextUtils.isEmpty(orderId)) {
            remarkInput.setFocusable(false);
        }

        //////////支付方式

        payTitle = findViewById(R.id.tv_pay_title);

        zfbLayout = findViewById(R.id.rl_pay_zfb);
        zfbFlag = findViewById(R.id.iv_pay_zfb_flag);
        zfbName = findViewById(R.id.tv_pay_zfb_name);
        zfbRadio=findViewById(R.id.tv_pay_zfb_status);

        wxPayLayout = findViewById(R.id.rl_pay_wx);
        wxPayFlag = findViewById(R.id.iv_pay_wx_flag);
        wxPayName = findViewById(R.id.tv_pay_wx_name);
        wxPayRadio=findViewById(R.id.tv_pay_wx_status);

        ylLayout = findViewById(R.id.rl_pay_yl);
        // The third payment row is hidden, but its listener is still registered in onViewReady.
        ylLayout.setVisibility(View.GONE);
        ylFlag = findViewById(R.id.iv_pay_yl_flag);
        ylName = findViewById(R.id.tv_pay_yl_name);
        ylRadio=findViewById(R.id.tv_pay_yl_status);

        /////////底部

        bottomLayout = findViewById(R.id.rl_btm);
        payButton = findViewById(R.id.tv_pay);
        payAmountText = findViewById(R.id.tv_pay_amount);
        payAmountText.setText(""+amount);
        /////pay init
        initPaySdk();

    }

    /**
     * Only an existing order needs a server round trip here. A new order's details come from
     * UserSession in onResume instead.
     */
    @Override
    public void loadData() {

        if(!TextUtils.isEmpty(orderId)) {
            loadTradeInfo();
        }
    }

    /**
     * 初始化支付sdk
     */
    private void initPaySdk() {
        // Configures the SDK for live, not sandbox, mode. This must happen before any
        // reqAliPaymentAsync or reqWXPaymentAsync call in startPayment.
        BeeCloud.setSandbox(false);
        BeeCloud.setAppIdAndSecret("", "");

        // initWechatPay returns an error message when setup fails and null when it succeeds. A
        // failure is only logged, and the WeChat option stays selectable.
        String initErrStr = BCPay.initWechatPay(context, "");
        if (initErrStr !=null) {
            Logger.error("", "" + initErrStr);
        }
        // The dialog is cancelable, so the user can dismiss it while the SDK is still starting.
        // payCallback dismisses it again when a result arrives.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("启动第三方支付，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        /////end of pay init
    }
    /**
     * Shared by both payment requests in startPayment. Dismissing the dialog happens directly in
     * the callback, while toasts, navigation and finish are posted to the UI thread with
     * runOnUiThread.
     */
    BCCallback payCallback = new BCCallback() {
        @Override
        public void done(final BCResult bcResult) {
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            progressDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String result = bcPayResult.getResult();
                    // The SDK reports SUCCESS, CANCEL, FAIL or UNKNOWN. Any other string falls to
                    // the final branch and shows "invalid return".
                    if (result.equals("SUCCESS")) {
                        Toast.makeText(context, "用户支付成功", Toast.LENGTH_LONG).show();
                        // Passes the tradeNo field, which startPayment set to the trade number of
                        // this request, then closes the checkout so back does not return to a paid
                        // order.
                        ActivityNavigator.startPayCompleteActivity(context,"",tradeNo,0);
                        finish();
                    } else if (result.equals("CANCEL")) {
                        Toast.makeText(context, "用户取消支付", Toast.LENGTH_LONG).show();
                    } else if (result.equals("FAIL")) {
                        // Joins error code, message and detail with " # ", for example "-12 #
                        // PAY_FACTOR_NOT_SET # ...", for both the toast and the log.
                        String reason = "" + bcPayResult.getErrCode() + " # "
                                + bcPayResult.getErrMsg() + " # "
                                + bcPayResult.getDetailInfo();
                        if (bcPayResult.getErrMsg().equals("PAY_FACTOR_NOT_SET")
                                && bcPayResult.getDetailInfo().startsWith("")) {
                            reason = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";

                        }

                        Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
                        Logger.error("", reason);

                        if (bcPayResult.getErrMsg().equals("FAIL_PLUGIN_NOT_INSTALLED")) {
                        }
                    } else if (result.equals("UNKNOWN")) {//状态未知
                        Toast.makeText(context, "",
                                Toast.LENGTH_LONG).show();

                    } else { //invalid
                        Toast.makeText(context, "invalid return", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }
    };

    //这里加载页面启动sdk并创建支付订单
    private void startPayment(String tradeNo, int fee) {
        // Stores the trade number so that payCallback can forward it on success. The fee is in
        // whole yuan and is multiplied by 100 for the SDK; for example, 58 yuan is sent as 5800.
        this.tradeNo = tradeNo;
        // Dispatches on the payment type from the last row tap, or on the value already stored in
        // AppConfig.timeout. Only 0 and 1 start a payment; any other value, including 2, does
        // nothing here.
        switch (AppConfig.timeout) {
            case 0:
                progressDialog.show();
                HashMap<String, String> optional_zfb = new HashMap<String, String>();
                BCPay.getInstance(context).reqAliPaymentAsync("", fee * 100, tradeNo,
                        optional_zfb, payCallback);
                break;
            case 1:
                progressDialog.show();
                HashMap<String, String> optional_wx = new HashMap<String, String>();

                // The WeChat app must be installed and support payment. Otherwise the dialog shown
                // just above is dismissed at once and a toast explains why.
                if (BCPay.isWXAppInstalledAndSupported() &&
                        BCPay.isWXPaySupported()) {
                    BCPay.getInstance(context).reqWXPaymentAsync("", fee * 100, tradeNo,
                            optional_wx, payCallback);
                } else {
                    Toast.makeText(context, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_LONG)
                            .show();
                    progressDialog.dismiss();
                }
                break;
            default:
                break;
        }

    }
    /**
     * Address rows are only clickable when there is no order id, so an existing order's address
     * cannot be changed.
     */
    @Override
    public void onViewReady() {
        super.onViewReady();

        if(TextUtils.isEmpty(orderId)) {
            addressLayout.setOnClickListener(this);
            addressContentLayout.setOnClickListener(this);
        }
        backIcon.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        ylLayout.setOnClickListener(this);

        payButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume, including the return from the address manager, so the default
        // address chosen there is picked up here. For an existing order, the values loaded from
        // the server are left in place.
        if(TextUtils.isEmpty(orderId)) {
            addressId =  UserSession.getNormalAddressId();
                    String address = UserSession.getNormalAddress();
            String tel = UserSession.getNormalPhone();
            String name = UserSession.getNormalName();
            // Text the user has already typed wins over the saved WeChat id, so a round trip to
            // the address screen does not overwrite the input.
            String wx = TextUtils.isEmpty(wxInput.getText()) ? UserSession.getNormalWxId() : wxInput.getText().toString();
            String remark = remarkInput.getText().toString();
            fillUserInfo(addressId, address, name, tel, wx, remark);

        }

        // Restores the radio selection from the shared payment type, which may have been changed
        // on another screen.
        highlightPayType(AppConfig.timeout);
    }

    /**
     * 填充地址和用户信息
     * @param addressId
     * @param address
     * @param name
     * @param tel
     * @param wx
     * @param remark
     */
    private void fillUserInfo(String addressId, String address, String name, String tel, String wx, String remark){

        // Writes both text inputs unconditionally. Callers pass the current remark back in to keep
        // it.
        wxInput.setText(wx);
        remarkInput.setText(remark);

        // With no address id, the contact rows are hidden and a prompt to choose an address is
        // shown; otherwise the name, phone and address rows are shown. The +"" turns a null value
        // into the text "null" rather than throwing.
        if(TextUtils.isEmpty(addressId)) {
            addressContentLayout.setVisibility(View.GONE);
            addressContent.setText("");
            addressTitle.setText("请选择收货地址:");
        }else{

            addressContentLayout.setVisibility(View.VISIBLE);
            addressTitle.setText("");
            addressContent.setText("");
            userAddressText.setText(address+"");
            userNameText.setText(name+"");
            userPhoneText.setText(tel+"");
        }
    }

    /**
     * 0 selects the first row and 1 selects the WeChat row. Every other value selects the third
     * row, so only one radio is ever selected.
     */
    private void highlightPayType(int payType){
        if(payType == 0){
            zfbRadio.setSelected(true);
            wxPayRadio.setSelected(false);
            ylRadio.setSelected(false);
        }else if(payType == 1){
            zfbRadio.setSelected(false);
            wxPayRadio.setSelected(true);
            ylRadio.setSelected(false);
        }else{
            zfbRadio.setSelected(false);
            wxPayRadio.setSelected(false);
            ylRadio.setSelected(true);
        }
    }

    /**
     * Trade number of the payment in progress. startPayment sets it, and payCallback reads it on
     * success.
     */
    private String tradeNo;

    /**
     * 如果orderId为空 则创建订单
     * @param addressId
     * @param wxId
     */
    private void createTrade(String addressId, String wxId, String remask, final int amount){

       try{
           // A second tap while a create request is pending is ignored silently.
           if(!submittingTrade) {

               submittingTrade = true;

               Map<String, String> data = new HashMap<>();
               data.put("userid", UserSession.getUserGuid());
               data.put("address_id", addressId);
               data.put("funding_id", fundingId);

               data.put("item_id", itemId);
               data.put("wechat", wxId);
               data.put("remark", remask);
               // The amount is sent in whole yuan as text, for example "58". The fen conversion
               // happens only in startPayment.
               data.put("amount", amount+"");


               ApiRequests.createTrade("Tradeinfo", data, new Response.Listener<TradeModel>() {
                   @Override
                   public void onResponse(TradeModel tradeModel) {
                       handleTrade(tradeModel);
                   }

                   public void handleTrade(TradeModel response) {
                       // Cleared before the response is checked, so a failed or empty response
                       // still allows another attempt.
                       submittingTrade = false;

                       if (response != null) {

                           String trade_no = response.getTrade_no();
                           if (!TextUtils.isEmpty(trade_no)) {

                               Logger.error("", "生成订单成功" + response.toString());
                               tradeNo = "";

                               // The server's trade number becomes the payment's trade number. The
                               // same whole-yuan amount that was sent to create the trade is used
                               // as the fee.
                               startPayment(trade_no, amount);
                           } else {
                               ToastUtil.show("生成订单失败");
                           }
                       } else {
                           ToastUtil.show("生成订单失败");
                       }
                   }
               }, new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError error) {
                       // Network or parse failures also clear the flag, so the user can tap pay
                       // again.
                       submittingTrade = false;
                       Logger.error("TAG", "生成订单错误:" + error + " :" + error.getMessage());
                       ToastUtil.show("生成订单失败");
                   }
               });
           }
       }catch (Exception e){
           e.printStackTrace();
       }

    }

    private void loadTradeInfo(){
         try{

             // Guards against duplicate detail requests, in the same way that submittingTrade
             // guards createTrade.
             if(!loadingTradeInfo) {

                 loadingTradeInfo = true;

                 ApiRequests.getTradeDetail("Gettradeinfo",  orderId, new Response.Listener<TradeInfoModel>() {
                     @Override
                     public void onResponse(TradeInfoModel tradeModel) {
                         handleTradeInfo(tradeModel);
                     }

                     public void handleTradeInfo(TradeInfoModel response) {

                         loadingTradeInfo = false;

                         if (response != null) {

                             // A non-zero ret value produces no toast and no UI change. Only ret 0
                             // with a data body fills the fields.
                             if (response.getRet() == 0) {

                                 TradeInfoModel.DataBean data = response.getData();
                                 if (data != null) {
                                     addressId = "";
                                     fillUserInfo(addressId,data.getAddress(), data.getName(), data.getPhone(), data.getWechat(), data.getRemark());
                                 } else {

                                     ToastUtil.show("");
                                 }
                             }
                         } else {
                             ToastUtil.show("");
                         }
                     }
                 }, new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         loadingTradeInfo = false;
                         Logger.error("TAG", "" + error + " :" + error.getMessage());
                         ToastUtil.show("");
                     }
                 });
             }
         }catch (Exception e){
             e.printStackTrace();
         }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{

            // Detaches WeChat only when the current payment type is 1. BCPay.clear is always
            // called, and any exception from either call is printed.
            if(AppConfig.timeout == 1) {
                BCPay.detachWechat();

            }
            BCPay.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // The payment rows write the shared AppConfig.timeout as well as updating the radios, so
        // the choice carries over to later screens and to onDestroy.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_address://选地址
            case R.id.rl_address_content:
                // Ignores taps that come within 500 ms of the previous one, so the address manager
                // is not opened twice.
                if(!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startAddressManagerActivity(context, "", fundingId,0);
                }

                break;
            case R.id.rl_pay_zfb:
                AppConfig.timeout = 0;
                highlightPayType(0);
                break;
            case R.id.rl_pay_wx:
                AppConfig.timeout = 1;
                highlightPayType(1);
                break;
            case R.id.rl_pay_yl:
                AppConfig.timeout = 2;
                highlightPayType(2);
                break;

            case R.id.tv_pay:
                if(!CommonUtils2.isRapidClick(500)) {
                    // Checks run in order (amount, then address, then WeChat id), and the first
                    // failure shows its toast and stops.
                    if (amount <= 0) {
                        ToastUtil.show("交易金额有误");
                        return;
                    }
                    if (TextUtils.isEmpty(addressId)) {
                        ToastUtil.show("地址不能为空");
                        return;
                    }
                    String wx = wxInput.getText().toString();
                    if (TextUtils.isEmpty(wx)) {
                        ToastUtil.show("微信号不能为空");
                        return;
                    }
                    // Saves the entered WeChat id as the user's default, so onResume pre-fills it
                    // next time.
                    UserSession.setNormalWxId(wx);
                    String remask = remarkInput.getText().toString();

                    // An existing order skips trade creation and pays with orderId as the trade
                    // number. A new order pays only after createTrade gets back a non-empty trade
                    // number.
                    if(!TextUtils.isEmpty(orderId)) {
                        //如果订单已存在 那么直接进入支付界面
                        tradeNo = "";
                        startPayment(orderId, amount);
                    }else {
                        //创建订单 创建订单成功则进入支付界面
                        createTrade(addressId, wx, remask, amount);
                    }
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_confirm_payment;
    }

    /**
     * Returning null leaves the layout to come from getLayoutId.
     */
    @Override
    public View getLayoutView() {
        return null;
    }

}
