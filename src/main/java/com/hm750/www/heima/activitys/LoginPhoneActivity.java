/*
 * Logs a user in by phone number, using an SMS verification code from SMSSDK with a fixed country
 * code of 86. Tapping the code button requests an SMS and starts a 60-second countdown that blocks
 * resends. Submitting the code goes back through SMSSDK, and its success event calls
 * loginWithPhone with the verified number. loginWithPhone posts to ApiRequests.userLogin, stores
 * the token and user data in UserSession, hands the JPush alias to mHandler, then finishes with
 * result 110. The flags isCounting, loggingIn and isRegister link the timer, the click handler,
 * the login callbacks and onDestroy.
 */
package com.hm750.www.heima.activitys;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.models.LoginModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LoginPhoneActivity extends BaseNActivity implements View.OnClickListener {
    private RelativeLayout rl_title_root;
    private ImageView mIv_back;
    private TextView mTv_back;
    private ImageView mIv_next;
    private TextView mTv_next;
    private TextView mTv_title;
    private RelativeLayout rl_login;
    private EditText et_phone_num;
    private EditText et_volidate_num;
    private TextView tv_volidate;
    private TextView tv_to_login;
    private String TAG = "";

    /**
     * Counts down 60 seconds in one-second ticks and shows the whole seconds left on the code
     * button; for example, 42,300 ms left shows "42" through integer division.
     */
    private CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick so the resend check in onClick stays blocked until onFinish clears
            // it.
            isCounting = true;
            tv_volidate.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            isCounting = false;
            tv_volidate.setText("点击重新发送");
        }
    };
    private boolean isCounting;

    @Override
    public void initData() {
        // Registers the SMS event handler here so that later requests to send or submit a code
        // have a receiver for their results.
        initSmsSdk();
    }

    /**
     * Lets onDestroy unregister handlers only after initSmsSdk has registered one.
     */
    private boolean isRegister;

    @Override
    public void initView() {
        rl_title_root = (RelativeLayout) findViewById(R.id.rl_title_root);
        mIv_back = (ImageView) findViewById(R.id.iv_back);
        mTv_back = (TextView) findViewById(R.id.tv_back);
        mIv_next = (ImageView) findViewById(R.id.iv_next);
        mTv_next = (TextView) findViewById(R.id.tv_next);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        rl_login = (RelativeLayout) findViewById(R.id.rl_login);
        tv_volidate = (TextView) findViewById(R.id.tv_volidate);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_volidate_num = (EditText) findViewById(R.id.et_volidate_num);
        tv_to_login = (TextView) findViewById(R.id.tv_to_login);
        AppConfig.bindViews(mTv_back,null,mIv_back, R.drawable.back3,mTv_title,"",mTv_next,null,mIv_next,0);
        bindViewListeners();
    }

    private void bindViewListeners() {
        mIv_back.setOnClickListener(this);
        tv_to_login.setOnClickListener(this);
        // Only these three views get this listener; the other title-bar views do not react to
        // clicks here.
        tv_volidate.setOnClickListener(this);
    }

    private void initSmsSdk() {
        SMSSDK.initSDK(LoginPhoneActivity.this, "", "", false);
        // 注册一个事件回调，用于处理发送验证码和提交验证码的结果
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Forwards every SMS SDK event to handleSmsEvent, which moves the login onto the
                // UI thread before running it.
                LoginPhoneActivity.this.handleSmsEvent(event, result, data);
            }
        };
        // 注册监听器
        SMSSDK.registerEventHandler(eventHandler);
        isRegister = true;
    }

    // result 为 -1 表示成功；event 3 为提交验证码，2 为获取验证码
    private void handleSmsEvent(int event, int result, final Object data) {
        if (result == -1) {
            if (event == 3) {
                Logger.info("TAG","提交验证码成功");
                // Runs the login on the UI thread, so the loggingIn guard and finish() are only
                // touched from that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 用验证通过的手机号登录（data 为提交时的 country 和 phone），而不是输入框中可能已改过的号码
                        loginWithPhone((String) ((Map<?, ?>) data).get("phone"));
                    }
                });
            } else if (event == 2) {
                Logger.info("TAG","验证码已发送");
            } else if (event != 1 && result == 0) {
                Logger.info("TAG","发送了错误代码");
                ToastUtil.show("");
            }
        } else {
            // On failure, data is treated as a Throwable whose message is JSON; if the cast or the
            // parse fails, the catch branch runs instead of a toast.
            try {
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;
                System.out.println("---------------------" + ((Throwable) data).getMessage());
                JSONObject object = new JSONObject(throwable.getMessage());
                String des = object.optString("detail");//错误描述
                // If the JSON has no "detail" text, no message is shown to the user.
                if (!TextUtils.isEmpty(des)) {
                    ToastUtil.show(des);
                }
            } catch (Exception e) {
                cn.smssdk.d.a_2.a().w(e);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_phone;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_login:
                // Taps within 500 ms of the previous one are dropped, so one press cannot start
                // two logins or two finishes.
                if (CommonUtils2.isRapidClick(500)) return;
                loginRequest();
                break;
            case R.id.iv_back:
                if (CommonUtils2.isRapidClick(500)) return;
                finish();
                break;
            case R.id.tv_volidate:
                // While the countdown runs, taps on the code button do nothing.
                if(isCounting){
                    break;
                }
                if( CommonUtils2.isRapidClick(500)){
                    break;
                }
                if(!TextUtils.isEmpty(et_phone_num.getText().toString())){
                    try {
                        // The SMS result arrives later through handleSmsEvent; the timer starts
                        // only if this call did not throw.
                        SMSSDK.getVerificationCode("86",et_phone_num.getText().toString());
                        timer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("TAG",e.getMessage()+"");
                        ToastUtil.show("抱歉，您的手机上暂不支持短信验证，请更换其他登录方式！");
                    }
                }else{
                    ToastUtil.show("电话号码不能为空");
                }
                break;
            default:
                break;
        }
    }

    private void loginRequest() {
        try {
            // When CommonUtils2.isEqualOrBothEmpty matches the typed number against TAG, it logs
            // in directly and skips SMS; otherwise both fields are needed, and the code goes to
            // SMSSDK, whose success event starts the login.
            if (!TextUtils.isEmpty(et_phone_num.getText().toString())&& CommonUtils2.isEqualOrBothEmpty(TAG,et_phone_num.getText().toString())){
                loginWithPhone(et_phone_num.getText().toString());
            }else if (!TextUtils.isEmpty(et_volidate_num.getText().toString()) && !TextUtils.isEmpty(et_phone_num.getText().toString())) {
                SMSSDK.submitVerificationCode("86", et_phone_num.getText().toString(), et_volidate_num.getText().toString());
            } else {
                CommonUtils2.showToast(this, "手机号和验证码不能为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("抱歉，短信验证在您手机上暂不支持，请换其他方式，我们会尽快修复");
        }
    }

    /**
     * Stops a second login request while one is pending; both the response listener and the error
     * listener clear it.
     */
    private boolean loggingIn;

    //用手机号登录，请求进行中时忽略重复调用
    private void loginWithPhone(String phone_number) {
        if (loggingIn) {
            return;
        }

        loggingIn = true;

        Map<String,String>map = new HashMap<>();

        // Request parameters for a phone login; the phone number goes in the "code" field.
        map.put("action", "phone");
        map.put("code", phone_number);
        map.put("weibo_token", "");

        ApiRequests.userLogin("phoneLogin", map, new Response.Listener<LoginModel>() {
            @Override
            public void onResponse(LoginModel response) {
                handleLoginResponse(response);
            }
            public void handleLoginResponse(LoginModel loginModel) {
                // Cleared first, whatever the outcome, so a later tap can try again.
                loggingIn = false;
                if (loginModel != null) {
                    Logger.info("TAG","登录成功数据:" + loginModel.toString());
                    String token = loginModel.getToken();
                    // The token is saved even when ret is non-zero.
                    if (token != null && !TextUtils.isEmpty(token)) {
                        UserSession.setUserToken(token);
                    }
                    if (loginModel.getRet() == 0) {
                        //登录成功，其他情况只记录日志
                        LoginModel.DataBean dataBean = loginModel.getData();
                        if (null != dataBean) {
                            UserSession.saveLoginInfo(dataBean);
                            bindJPushAlias();
                        } else {
                            Logger.error("TAG","用户详细信息数据为空");
                        }

                        // On ret 0 the activity finishes even when the user data is null; a
                        // non-zero ret only logs and leaves the screen open.
                        finishWithResult();

                    } else {
                        Logger.error("TAG","数据请求不成功:" + loginModel.getRet() + "  :" + loginModel.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loggingIn = false;
                Logger.error("TAG",error+"  :" + error.getMessage());
            }
        });
    }

    private void bindJPushAlias() {
        String userGuid = UserSession.getUserGuid();
        if (!TextUtils.isEmpty(userGuid)) {
            // Sends the alias through mHandler so that a timed-out attempt can be retried later
            // from mTagCallback.
            mHandler.sendMessage(mHandler.obtainMessage(ALIAS, userGuid));
        }
    }

    private void finishWithResult() {
        // Returns result code 110 with an empty Intent to the caller's onActivityResult.
        setResult(110, new Intent());
        finish();
    }

    /**
     * Message code that mHandler and mTagCallback share for alias requests.
     */
    private static final int ALIAS = 1001;//极光别名设置
    private final TagAliasCallback mTagCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    String logs = "Set tag and alias success" + alias;
                    Logger.info(TAG, logs);
                    break;
                case 6002:
                    Logger.info(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // Code 6002 means a timeout, as the log says; it re-queues the same alias on
                    // mHandler to run again after 60,000 ms.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(ALIAS, alias), 1000 * 60);
                    break;
                default:
                    String err = "Failed with errorCode = " + code;
                    Logger.error(TAG, err);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the thread that built the activity
     * and turns ALIAS messages into JPush calls.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ALIAS:
                    Logger.info("","Set alias in handler.");
                    // The outcome of the call is reported to mTagCallback, which may schedule a
                    // retry.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mTagCallback);
                    break;
                default:
                    Logger.info(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Unregisters only if initSmsSdk ran. The timer is cancelled so no tick updates the button
        // after the activity is destroyed.
        if(isRegister) {
            SMSSDK.unregisterAllEventHandler();
        }
        timer.cancel();
        super.onDestroy();
    }

}
