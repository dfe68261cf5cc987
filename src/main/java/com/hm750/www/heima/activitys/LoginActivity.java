/*
 * Runs the login screen, which offers phone, Weibo and WeChat sign-in and links to the user
 * agreement and privacy pages, and covers it with a consent overlay until both stored consent
 * flags are true. A Weibo authorization returns through onActivityResult to WeiboLoginListener.
 * WeChat leaves a code in AppConfig.wxAuthCode, which onResume picks up. Both paths end in
 * loginWithCode, which posts the code to the server, stores the token and user info in
 * UserSession, and passes the user's guid to the handler so JPush gets an alias. After consent,
 * storage and phone-state permissions are requested, and a dialog either leads back to that
 * request or closes the screen.
 */
package com.hm750.www.heima.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.util.WeixinShare;
import com.hm750.www.heima.views.OptionDialog;
import com.hm750.www.heima.models.LoginModel;
import com.qw.soul.permission.bean.b;
import com.qw.soul.permission.c_2;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseNActivity implements View.OnClickListener{


    private RelativeLayout rootLayout;
    private RelativeLayout titleRoot;
    private ImageView backIcon;
    private TextView backText;
    private ImageView nextIcon;
    private TextView nextText;
    private TextView titleText;
    private ImageView backgroundImage;
    private TextView loginTypeText;
    private LinearLayout loginTypeLayout;
    private ImageView weiboIcon;
    private ImageView phoneIcon;
    private ImageView weixinIcon;
    private TextView userAgreementText;
    private TextView userPrivacyText;
    /**
     * Holds the "from" intent extra, or null when the activity was started without one. It is read
     * only after a successful login.
     */
    private String fromSource;
    /**
     * Set to this in initData. initData must have run before initView calls showAgreementDialog,
     * because the overlay and the permission dialog are built from this field.
     */
    private Context context;

    /* 新浪微博官方SDK */
    private SsoHandler ssoHandler;
    /* 新浪微博登录 */
    private Oauth2AccessToken accessToken;
    /**
     * Built once in initWeiboSdk and only used there to create ssoHandler.
     */
    private AuthInfo authInfo;
    /**
     * Assigned only when the overlay is shown; the agree button hides it with GONE rather than
     * removing it.
     */
    RelativeLayout agreementLayer;


    private String logTag = "Jpush msgmsg";
    /**
     * Receives the JPush result for setAliasAndTags. Code 0 is logged as success, code 6002
     * schedules another attempt with the same alias, and every other code is only logged. There is
     * no retry count, so each further 6002 schedules one more attempt.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    String message = "Set tag and alias success" + alias;
                    Logger.info(logTag, message);
                    break;
                // 1000 * 60 is 60000 ms, which matches the 60 seconds in the log text. The message
                // goes back through the handler, and the handler calls setAliasAndTags again.
                case 6002:
                    Logger.info(logTag, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // 往 handler 里发送设置别名的消息，handler 再回来重调设置别名的方法
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    message = "Failed with errorCode = " + code;
                    Logger.error(logTag, message);
                    break;
            }
        }
    };

    /**
     * This is the only what value the handler acts on; the alias travels in msg.obj.
     */
    private final static int MSG_SET_ALIAS = 1001;

    /**
     * Created when the activity is instantiated, so messages are handled on the thread that built
     * the activity. It sends the first alias request (from setJPushAlias) and every timed retry.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is cast to String, so every MSG_SET_ALIAS message must carry the alias
                // string as obj.
                case MSG_SET_ALIAS:
                    Logger.info("msgmsg", "Set alias in handler.");
                    // 调用 JPush 接口来设置别名
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;
                default:
                    Logger.info(logTag, "Unhandled msg - " + msg.what);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initData() {
        // Must come first, since later steps build views and dialogs from context.
        context = this;
        /* 获取传入的fromSource */
        Intent intent = getIntent();
        if (intent != null) {
            // When the intent has no "from" extra, getStringExtra leaves fromSource null.
            fromSource = intent.getStringExtra("from");
        }
        /* 微博SDK初始化 */
        initWeiboSdk();

    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_login);
        titleRoot = (RelativeLayout) findViewById(R.id.rl_title_root);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextIcon = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);
        backgroundImage = (ImageView) findViewById(R.id.iv_bg);
        loginTypeText = (TextView) findViewById(R.id.tv_login_type);
        loginTypeLayout = (LinearLayout) findViewById(R.id.ll_login_type);
        weiboIcon = (ImageView) findViewById(R.id.iv_weibo);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        weixinIcon = (ImageView) findViewById(R.id.iv_weixin);
        userAgreementText = (TextView) findViewById(R.id.tv_user_agreement);
        userPrivacyText = (TextView) findViewById(R.id.tv_user_private);
        AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, null, nextText, null, nextIcon, 0);
        // 设置点击监听器
        setClickListeners();

        // 用户隐私判断：如果已经同意了则直接请求权限，如果未同意或者更新后没有同意，显示协议弹层
        if (UserSession.getUserPStatus()) {
            // Only the agree button sets both flags, and it sets them together. If either flag is
            // false, the overlay comes back.
            if (UserSession.getUserNewPStatus()) {
                // 只有同意后才进行权限的请求
                requestPermissions();
            } else {
                showAgreementDialog();
            }
        } else {
            showAgreementDialog();
        }

    }

    /**
     * 显示用户协议和隐私协议的协议对话框
     */
    private void showAgreementDialog() {
        // 灰色背景层
        agreementLayer = new RelativeLayout(context);
        // The layer fills the root and is added after the inflated views, so RelativeLayout draws
        // it above them.
        RelativeLayout.LayoutParams layerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        agreementLayer.setLayoutParams(layerLayoutParams);
        // The opaque grey hides the login controls underneath while consent is pending.
        agreementLayer.setBackgroundColor(0xFFF1F1F1);
        rootLayout.addView(agreementLayer);

        // 白色背景
        LinearLayout agreementLayout = new LinearLayout(context);
        agreementLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams agreementLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The white card is centred vertically and horizontally, with 30dp left and right margins.
        agreementLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        agreementLayoutParams.leftMargin = CommonUtils.dpToPx(context, 30);
        agreementLayoutParams.rightMargin = CommonUtils.dpToPx(context, 30);
        agreementLayout.setLayoutParams(agreementLayoutParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0xFFFFFFFF);
        gradientDrawable.setCornerRadius(CommonUtils.dpToPx(context, 10));
        agreementLayout.setBackground(gradientDrawable);
        int paddingDp = CommonUtils.dpToPx(context, 30f);
        agreementLayout.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        agreementLayer.addView(agreementLayout);

        // 标题
        TextView titleText = new TextView(context);
        titleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleText.setTextColor(0xFF505050);
        // The size is given in raw pixels converted from dp. It follows screen density but not the
        // user's font-scale setting.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(context, 22));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText("用户服务协议和隐私协议");
        agreementLayout.addView(titleText);

        // 内容
        TextView messageText = new TextView(context);
        LinearLayout.LayoutParams messageTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageTextLayoutParams.topMargin = CommonUtils.dpToPx(context, 20);
        messageText.setLayoutParams(messageTextLayoutParams);
        messageText.setTextColor(0xFF505050);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(context, 16));
        messageText.setGravity(Gravity.CENTER);
        // Without a transparent highlight, tapping a link would paint a coloured background behind
        // the tapped span.
        messageText.setHighlightColor(Color.TRANSPARENT);
        agreementLayout.addView(messageText);

        // The span offsets below are counted on this exact text. Edit the sentence and the offsets
        // must be updated too.
        SpannableString spannableString = new SpannableString("感谢您使用青松资讯站APP！我们非常重视您的个人信息和隐私保护。为了保障您的个人权益，在使用我们产品前，请务必审慎阅读《青松资讯站用户服务协议》");
        ClickableSpan clickSpan = new ClickableSpan() {

            @Override
            public void onClick(View v) {
                // Opens the agreement page only when the isRapidClick(500) check returns false,
                // which filters repeated taps.
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startSystemUserProtocolActivity(LoginActivity.this, "SA",
                            2, "https://terms.app.example/userterm.php", "青松资讯站用户服务协议", 0);
                }
            }

            // Replaces the default link look with green text and no underline; the super call
            // keeps the other paint settings.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF4EA45D);
                ds.setUnderlineText(false);
            }

        };
        // 可点击的部分为末尾的《...用户服务协议》共13个字符
        spannableString.setSpan(clickSpan, spannableString.length() - 13, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan.onClick only receives taps when the TextView has LinkMovementMethod.
        // Without this line neither link would open.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        messageText.setText(spannableString);
        // This second part is appended after the first, so its span offsets count from its own
        // start, not from the whole message.
        SpannableString spannableString1 = new SpannableString("和《隐私协议》内的所有条款，尤其是我们对您个人信息收集、保存、使用、保护等规则条款以及您的用户权利等条款。点击“同意”，即表明您同意上述内容和协议。我们将严格按照政策内容使用和保护您的个人信息，为您提供更好的服务。");
        ClickableSpan clickSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startSystemUserProtocolActivity(LoginActivity.this, "SA",
                            2, "http://app.example", "隐私协议", 0);
                }
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF4EA45D);
                ds.setUnderlineText(false);
            }

        };
        // Index 0 is 和 and indices 1 to 6 are the six characters 《隐私协议》. An exclusive end of 7
        // therefore makes exactly the bracketed title clickable.
        spannableString1.setSpan(clickSpan1, 1, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.append(spannableString1);

        // 操作按钮布局
        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.topMargin = CommonUtils.dpToPx(context, 40f);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        agreementLayout.addView(buttonLayout);

        // 不注册
        TextView declineButton = new TextView(context);
        // Both buttons are 100dp by 30dp. The agree button sits 30dp to the right of this one.
        LinearLayout.LayoutParams declineButtonLayoutParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(context, 100), CommonUtils.dpToPx(context, 30));
        declineButton.setLayoutParams(declineButtonLayoutParams);
        declineButton.setTextColor(0xFF4EA45D);
        declineButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(context, 16));
        declineButton.setGravity(Gravity.CENTER);
        declineButton.setText("不注册");
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setColor(0xFFFFFFFF);
        // This button is white with a 2dp green outline, while the agree button is filled green
        // with white text.
        gradientDrawable1.setStroke(CommonUtils.dpToPx(context, 2), 0xFF4EA45D);

        gradientDrawable1.setCornerRadius(CommonUtils.dpToPx(context, 10));
        declineButton.setBackground(gradientDrawable1);
        buttonLayout.addView(declineButton);

        // 同意
        TextView agreeButton = new TextView(context);
        LinearLayout.LayoutParams agreeButtonLayoutParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(context, 100), CommonUtils.dpToPx(context, 30));
        agreeButtonLayoutParams.leftMargin = CommonUtils.dpToPx(context, 30);
        agreeButton.setLayoutParams(agreeButtonLayoutParams);
        agreeButton.setTextColor(0xFFFFFFFF);
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(context, 16));
        agreeButton.setGravity(Gravity.CENTER);
        agreeButton.setText("同意");
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(0xFF4EA45D);

        gradientDrawable2.setCornerRadius(CommonUtils.dpToPx(context, 10));
        agreeButton.setBackground(gradientDrawable2);
        buttonLayout.addView(agreeButton);

        // declineButton carries the "不注册" label. Declining finishes the activity and leaves both
        // consent flags unchanged, so the overlay returns next time.
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // agreeButton carries the "同意" label. The overlay is hidden and both flags are persisted
        // before permissions are requested, so the next launch goes straight to requestPermissions
        // in initView.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementLayer.setVisibility(View.GONE);
                UserSession.setUserPStatus(true);
                UserSession.setUserNewPStatus(true);
                // 只有同意后才进行权限的请求
                requestPermissions();

            }
        });
    }


    /**
     * Routes all six interactive views to this activity's onClick.
     */
    private void setClickListeners() {
        backIcon.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        userPrivacyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views whose id is not one of the cases fall through the switch and do nothing.
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_back:{
                if(!CommonUtils2.isRapidClick(500)){
                    // Each action in this switch runs only when isRapidClick(500) returns false.
                    finish();
                }
                break;
            }
            case R.id.iv_phone:{
                if(!CommonUtils2.isRapidClick(500)){
                    ActivityNavigator.startLoginPhoneActivity(LoginActivity.this, "login", 1);
                }

                break;
            }
            case R.id.iv_weibo:{
                if(!CommonUtils2.isRapidClick(500)){
                    // ssoHandler was created in initWeiboSdk during initData. The SDK's answer
                    // comes back through onActivityResult, which forwards it to authorizeCallBack,
                    // and that call reaches this WeiboLoginListener.
                    ssoHandler.authorize(new WeiboLoginListener());

                }
                break;
            }
            case R.id.iv_weixin:{
                if(!CommonUtils2.isRapidClick(500)){
                    // No login happens here. onResume reads AppConfig.wxAuthCode as the WeChat code
                    // when this screen returns to the front.
                    ToastUtil.show("微信登录开始");
                    WeixinShare weixinShare = WeixinShare.getInstance(LoginActivity.this);
                    weixinShare.sendLoginRequest();

                }
                break;
            }
            case R.id.tv_user_agreement:{
                if(!CommonUtils2.isRapidClick(500)){
                    ActivityNavigator.startSystemUserProtocolActivity(LoginActivity.this,"LA",2,"https://terms.app.example/userterm.php","用户协议",0);

                }
                break;
            }
            case R.id.tv_user_private:{
                if(!CommonUtils2.isRapidClick(500)){
                    ActivityNavigator.startSystemUserProtocolActivity(LoginActivity.this,"LA",2,"http://app.example","隐私协议",0);

                }
                break;
            }
        }
    }

    /**
     * 初始化微博SDK
     */
    private void initWeiboSdk() {
        //SDK的初始化
        authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
    }




    /**
     * An inner class, so it can write accessToken and call loginWithCode on this activity.
     */
    class WeiboLoginListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Builds the token object from the bundle the SDK passed back.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // When the session is valid, the Weibo uid is sent as the login code and the token as
            // weibo_token. Otherwise only a toast shows, with the bundle's "code" value.
            if (accessToken.isSessionValid()){
                ToastUtil.show("微博授权成功");
                String uid = accessToken.getUid();
                String token = accessToken.getToken();
                Logger.error("TAG","uid" + uid);
                loginWithCode(uid,token,"weibo");
            }else {
                ToastUtil.show("微博授权失败" + values.getString("code"));
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Shows the SDK's exception message in a long toast; no login is attempted.
            Toast.makeText(LoginActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            // Cancelling only shows a toast, and the user stays on this screen.
            Toast.makeText(LoginActivity.this, "微博取消", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onResume() {
        // This runs on every return to the foreground, including the first start, so any code
        // still in the static field is sent then.
        super.onResume();
        // 判断是否微信登录
        String wxCode = AppConfig.wxAuthCode;
        Logger.info("msgmsg","onResume" + wxCode);
        // A null or empty code means there is no pending WeChat login.
        if (!TextUtils.isEmpty(wxCode)){
            // WeChat has no Weibo token, so an empty string is sent as weibo_token.
            loginWithCode(wxCode,"","weixin");
        }
    }

    /**
     * 动态权限
     */
    private void requestPermissions() {

        /**
         * 存储和手机状态获取权限
         * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
         * <uses-permission android:name="android.permission.READ_PHONE_STATE"/>
         */

        c_2.a().a(b.a("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"), new com.qw.soul.permission.a.a_2() {
            // Nothing runs for this callback.
            @Override
            public void a(com.qw.soul.permission.bean.a_2[] refusedPermissions) {
            }

            @Override
            public void b(com.qw.soul.permission.bean.a_2[] grantedPermission) {
                // An empty array skips all handling.
                if (grantedPermission.length > 0) {
                    // 只回调了手机状态权限时不处理
                    boolean isReadPhone = false;
                    // isReadPhone can only be set when the array holds exactly one entry. With two
                    // or more entries it stays false and the dialog is always shown.
                    if (grantedPermission.length == 1) {
                        for (com.qw.soul.permission.bean.a_2 grantPermission : grantedPermission) {
                            if (grantPermission.a == "android.permission.READ_PHONE_STATE") {
                                isReadPhone = true;
                                break;
                            }
                        }
                    }

                    if (!isReadPhone) {
                        // isStorage starts true and can only change to false, when an entry's b()
                        // returns false. That value decides which path the dialog's confirm button
                        // takes.
                        boolean isStorage = true;
                        for (com.qw.soul.permission.bean.a_2 grantedPermission1 : grantedPermission) {
                            if (grantedPermission1.a != "android.permission.READ_PHONE_STATE" && !grantedPermission1.b()) {
                                isStorage = grantedPermission1.b();
                            }
                        }
                        //弹窗提示用户开启存储权限
                        showStoragePermissionDialog(isStorage);
                    }

                }
            }
        });

    }

    /**
     * 未开启手机存储权限
     *
     * @param isChecked 为true时直接重新申请权限，否则通过retryPermissionRequest再次请求
     */
    private void showStoragePermissionDialog(final boolean isChecked) {
        // context is this activity, so the cast always succeeds.
        OptionDialog optionDialog = new OptionDialog((Activity) context);
        optionDialog.setTitle("需要存储权限，用于图片、视频及其他数据的缓存\n不开启存储权限将会退出 " + getString(R.string.app_name)+',' + "去设置权限吧？");
        optionDialog.setTitleGravity(Gravity.CENTER);
        List<String> btns = new ArrayList<>();
        // The item order is cancel then confirm, with colours 1 and 0 given in the same order.
        btns.add(getString(R.string.cancel));
        btns.add(getString(R.string.base_sure));
        List<Integer> colors = new ArrayList<>();
        colors.add(Integer.valueOf(1));
        colors.add(Integer.valueOf(0));
        optionDialog.setItems(btns, colors);
        optionDialog.setCancelable(false);
        optionDialog.setOverlayColor(0);
        optionDialog.setItemClickListener(new OptionDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, String content, OptionDialog dialog) {
                // The confirm item leads back to a permission request, directly or through
                // retryPermissionRequest, depending on isChecked. Any other item closes the
                // screen.
                if (content == getString(R.string.base_sure)) {
                    if (!isChecked) {
                        retryPermissionRequest();
                    }else {
                        requestPermissions();
                    }

                } else {
                    closeActivity();
                }
            }
        });

        optionDialog.show();
    }


    /**
     * 重新请求
     */
    private void retryPermissionRequest(){
        // The callback ignores its Intent and starts requestPermissions again, so the storage
        // dialog can show again until the user cancels it.
        c_2.a().a(new com.qw.soul.permission.a.c() {
            @Override
            public void a(Intent intent) {
                requestPermissions();
            }
        });
    }


    /**
     * 根据Code登录，查询用户信息
     * @param code 需要登录的code
     * @param weiBoToken 微博token,不是微博登录置空即可
     *
     */
    private void loginWithCode(String code,String weiBoToken,String action) {

        // 提示语
        ToastUtil.show("正在登录中请稍等");
        // 清空缓存内容
        AppConfig.wxAuthCode = "";

        // wxAuthCode was cleared above, before the request is sent. An onResume while the request is
        // in flight therefore cannot send the same WeChat code twice, and a failed request is not
        // retried with it.
        Map<String, String> paramsMap = new HashMap<>();
        // Three fields go to the server: action is "weibo" or "weixin", code is the Weibo uid or
        // the WeChat code, and weibo_token is empty for WeChat.
        paramsMap.put("action", action);
        paramsMap.put("code",code );
        paramsMap.put("weibo_token", weiBoToken);


		ApiRequests.userLogin("login", paramsMap, new Response.Listener<LoginModel>() {
			@Override
			public void onResponse(LoginModel loginModel) {
				// A null model is ignored, with no log and no message to the user.
				if (loginModel != null) {
					Logger.info("TAG", "登录成功数据:" + loginModel.toString());

                    // userToken
                    String userToken = loginModel.getToken();
                    // 保存token到对象
                    if (userToken != null && !TextUtils.isEmpty(userToken)) {
                        // The token is saved before ret is checked, so a reply with a token is
                        // stored even when ret is nonzero.
                        UserSession.setUserToken(userToken);
                    }

					int ret = loginModel.getRet();
					// Only ret 0 counts as success; only then is user info saved and the screen
					// closed.
					if (ret == 0) {
						LoginModel.DataBean modelData = loginModel.getData();
                        // The screen still closes when data is null; only the save and the alias
                        // step are skipped.
                        if (modelData != null) {
                            UserSession.saveLoginInfo(modelData);
                            // Runs after saveLoginInfo, so setJPushAlias reads the guid from
                            // UserSession after this reply's data has been saved.
                            setJPushAlias();
                        } else {
                            Logger.error("TAG","用户详细信息数据为空");
                        }

						if (CommonUtils2.isEqualOrBothEmpty(fromSource, "SF")) {
							closeActivity();
						}else {
							closeActivity();
						}

					}else {
						// A nonzero ret is only logged, and the user stays on this screen without
						// a message.
						Logger.error("TAG","数据请求不成功:" + loginModel.getRet() + "  :" + loginModel.getMessage());
					}

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network failure is only logged. The WeChat code was already cleared, so the
				// user must start the login again.
				Logger.error("TAG","登录出错:" + volleyError + "  :" + volleyError.getMessage());
			}
		});

    }

    /**
     * 为了推送设置的
     */
    private void setJPushAlias() {
        // A null or empty guid means no alias is set and no message is posted.
        String alias = UserSession.getUserGuid();
        if (!TextUtils.isEmpty(alias)) {
            handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }

    // 关闭当前页面
    private void closeActivity() {
        // Used for declining consent, cancelling the storage dialog and a successful login.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the Weibo SDK first, so its SSO authorization can finish.
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Separately from Weibo, any activity result with code 110 closes this screen.
        if (resultCode == 110) {
            finish();
        }
    }


}
