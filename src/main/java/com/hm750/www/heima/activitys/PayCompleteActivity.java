/*
 * Shows the result of a finished payment for the order id passed in the launching intent under
 * "tid", and lets the user share it as an image. initData stores the context and order id,
 * initView sizes a card from the screen width and hides it, and loadData starts one
 * ApiRequests.getPayComplete call. On success the card is revealed with the amount, title, a 16:9
 * image and a QR image, and the funding id is recorded. Tapping share captures the visible card to
 * a cached bitmap file and opens ShareDialog. The dialog's channel callback then sends that file
 * path to WeChat, or to a photo-share screen together with the funding id.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.models.PayCompleteModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.FileUtils;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.WeixinShare;
import com.hm750.www.heima.views.CircleNumBgNTextView;
import com.hm750.www.heima.views.ShareDialog;
import com.hm750.www.heima.views.TitleLayout;

public class PayCompleteActivity extends BaseNActivity implements View.OnClickListener {
    private TitleLayout titleLayout;
    private RelativeLayout bottomLayout;
    private ScrollView scrollView;
    private TextView amountTv;
    private LinearLayout contentLayout;
    private ImageView contentIv;
    private TextView contentTitle;
    private ImageView pqcodeIv;
    private TextView tvAppTitle;
    private CircleNumBgNTextView tv_share;
    private Context context;
    /**
     * Card width in pixels: screen width minus a 30dp margin on each side. It is also the target
     * width given to ImageLoader2 for both images.
     */
    private int imgWidth;
    private ShareDialog shareDialog;
    /**
     * Set only in onClick after a capture, so it stays null until the first share tap; every share
     * branch does nothing while it is null or empty.
     */
    private String shareImagePath;
    /**
     * True while a getPayComplete request is outstanding; both the success and error callbacks
     * clear it.
     */
    private boolean isRequestData;
    /**
     * Read from the response and sent with the image to the photo-share screen; it is still null
     * if no successful response has arrived.
     */
    private String fundingId;
    private String orderId;

    @Override
    public int getLayoutId() {
        return R.layout.act_paycomplete;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initView() {
        //标题布局
        titleLayout = (TitleLayout) findViewById(R.id.tl_title);
        titleLayout.setTitleLayoutContent(null, R.drawable.back3, "", null, 0);

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_btm);
        int round = CommonUtils.dpToPx(context,4);
        tv_share = (CircleNumBgNTextView) findViewById(R.id.tv_share);
        tv_share.setPaintColor(getResources().getColor(R.color.app_green));
        tv_share.setRound(round);
        scrollView = (ScrollView) findViewById(R.id.sv_centent);

        amountTv = (TextView) findViewById(R.id.tv_amount);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content_pc);
        contentIv = (ImageView) findViewById(R.id.iv_content);
        contentTitle = (TextView) findViewById(R.id.tv_content_title);
        pqcodeIv = (ImageView) findViewById(R.id.iv_pqcode);
        tvAppTitle = (TextView) findViewById(R.id.tv_app_title);

        int margin = CommonUtils.dpToPx(context, 30);
        int padding = CommonUtils.dpToPx(context, 5);
        // Example: a 1080px screen at density 3 gives a margin of 90, so imgWidth = 1080 - 180 =
        // 900.
        imgWidth = AppConfig.screenWidth - margin * 2;
        CommonUtils2.setLinearSize(contentLayout, imgWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        //图片宽高 16:9
        int width = imgWidth - padding * 2;
        // Integer arithmetic truncates. With imgWidth 900 and padding 15, width = 870 and height =
        // 7830 / 16 = 489.
        int height = width * 9/16;
        CommonUtils2.setLinearSize(contentIv, width, height);
        // INVISIBLE keeps the card's space in the layout but makes isShown() false, so onClick
        // captures nothing before data has arrived.
        contentLayout.setVisibility(View.INVISIBLE);

        shareDialog = new ShareDialog(context);
        Logger.info("", "pay"+ orderId);
    }

    @Override
    public void initData() {
        context = this;
        // Null if the extra is absent; the value is passed to the request unchanged.
        orderId = getIntent().getStringExtra("tid");
    }

    @Override
    public void loadData() {
        loadPayInfo();
    }

    private void loadPayInfo() {
        try{
            // Skips a new request while one is still pending, so repeated loadData calls send only
            // one.
            if (!isRequestData){
                isRequestData = true;
                ApiRequests.getPayComplete("Getpayokinfo", orderId, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handlePayInfo((PayCompleteModel) response);
                    }
                    private void handlePayInfo(PayCompleteModel model){
                        // The flag is cleared before the result is inspected, so a later call can
                        // request again whatever the response held.
                        isRequestData = false;
                        if (model!=null){
                            // Only ret 0 fills the card. Any other ret leaves it hidden and shows
                            // no message.
                            if (model.getRet()==0){
                                PayCompleteModel.DataBean dataBean = model.getData();
                                if (dataBean!=null){
                                    fundingId = dataBean.getFunding_id();
                                    if (contentLayout!=null){
                                        contentLayout.setVisibility(View.VISIBLE);
                                        // The concatenation turns the amount into a string
                                        // whatever its numeric type.
                                        amountTv.setText(""+dataBean.getAmount()+"");
                                        contentTitle.setText(dataBean.getTitle());
                                        String image = dataBean.getImage();
                                        // Both images load at the card width with the transparent
                                        // placeholder until they arrive.
                                        ImageLoader2.loadImage(context, image, contentIv, imgWidth, R.drawable.iv_trans_bg);
                                        String qrcode = dataBean.getQrcode();
                                        ImageLoader2.loadImage(context, qrcode, pqcodeIv, imgWidth, R.drawable.iv_trans_bg);
                                    }
                                }else {
                                    ToastUtil.show("");
                                }
                            }
                        }else {
                            ToastUtil.show("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared here as well, so a failed request does not block later attempts.
                        isRequestData = false;
                        Logger.error("TAG", ""+error + ""+error.getMessage());
                        ToastUtil.show("");
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        //返回按钮
        titleLayout.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        tv_share.setOnClickListener(this);

        shareDialog.setListener(new ShareDialog.ShareListener() {
            @Override
            public void onShare(String channel) {
                // Channel keys come from ShareDialog. A key matching no case falls through to the
                // dismissal below.
                switch (channel) {
                    case "share_pengyouquan":
                        // Each branch applies the same 500ms rapid-click guard and needs a saved
                        // image path.
                        if (!CommonUtils2.isRapidClick(500) && shareImagePath != null && !TextUtils.isEmpty(shareImagePath)) {
                            // This branch differs from share_weixin only in the boolean passed to
                            // shareImage.
                            WeixinShare.getInstance(context).shareImage(shareImagePath, false);
                        }
                        break;
                    case "share_weixin":
                        if (!CommonUtils2.isRapidClick(500) && shareImagePath != null && !TextUtils.isEmpty(shareImagePath)) {

                            WeixinShare.getInstance(context).shareImage(shareImagePath, true);
                        }
                        break;
                    case "share_weibo":
                        if (!CommonUtils2.isRapidClick(500) && shareImagePath != null && !TextUtils.isEmpty(shareImagePath)) {
                            // The Weibo, QQ and Qzone branches open the same photo-share screen.
                            // Each passes a channel-specific key, the cached image path and the
                            // funding id.
                            ActivityNavigator.startSharePhotoActivity(context, "share_weibo_photo",
                                    shareImagePath,fundingId,0);
                        }
                        break;
                    case "share_qq":
                        if (!CommonUtils2.isRapidClick(500) && shareImagePath != null && !TextUtils.isEmpty(shareImagePath)) {
                            ActivityNavigator.startSharePhotoActivity(context, "share_qq_photo",
                                    shareImagePath,fundingId,0);
                        }
                        break;
                    case "share_qqzone":
                        if (!CommonUtils2.isRapidClick(500) && shareImagePath != null && !TextUtils.isEmpty(shareImagePath)) {
                            ActivityNavigator.startSharePhotoActivity(context, "share_qqzone_photo",
                                    shareImagePath,fundingId,0);
                        }
                        break;
                }
                // Runs after every channel, including unmatched ones and those skipped by the
                // guard.
                shareDialog.dismissDialog();
            }
        });
    }

    //分享图片
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share){
            if (!CommonUtils2.isRapidClick(500)) {
                // False until a successful response makes the card visible, so an empty card is
                // never shared.
                if (contentLayout.isShown()) {

                    // A fresh capture is taken on each tap and overwrites shareImagePath, so the
                    // share always reflects the card as currently drawn.
                    Bitmap cacheBitmap = CommonUtils2.captureView(contentLayout);
                    shareImagePath = FileUtils.saveBitmapToCache(cacheBitmap, true, context);
                    shareDialog.showFullScreen();
                }
            }
        }
    }


    //返回按钮事件
    private void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog left open when the activity is destroyed is dismissed here.
        if (shareDialog != null&&shareDialog.isShowing()) {
            shareDialog.dismissDialog();
        }
    }
}
