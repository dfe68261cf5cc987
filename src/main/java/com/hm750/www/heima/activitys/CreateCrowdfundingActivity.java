/*
 * Screen where a user submits a crowdfunding request by entering a project summary, a contact
 * phone number and a contact name. Typing in the summary field updates a live counter of
 * characters left out of 500, and the editor action hides the keyboard once that limit is reached.
 * Tapping the create button checks the three fields, each cleaned with CommonUtils2.cleanString,
 * and sends them with the user id through ApiRequests.applyFunding. The isSubmitting flag is
 * shared between the click path and the network callbacks so that only one request is in flight at
 * a time. On success the activity closes.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.models.NetBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 发起众筹
 */

public class CreateCrowdfundingActivity extends BaseNActivity implements View.OnClickListener {


    private TextView backText, nextText, titleText, summaryCount, createButton;
    private ImageView backIcon, nextIcon;
    private EditText summaryEdit, phoneEdit, nameEdit;

    private LinearLayout rootLayout;
    /**
     * Set to true just before the request is sent and cleared in both the response and error
     * callbacks; while it is true, further create taps send nothing.
     */
    private boolean isSubmitting;//是否发请求
    private RelativeLayout titleRoot;

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_crowdfunding;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_create_crowdfunding);
        titleRoot = (RelativeLayout) findViewById(R.id.rl_title_root);
        titleRoot.setBackgroundResource(R.color.app_white);

        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextIcon = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);
        summaryEdit = (EditText) findViewById(R.id.et_summary);
        summaryCount = (TextView) findViewById(R.id.tv_summary_count);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        nameEdit = (EditText) findViewById(R.id.et_name);
        createButton = (TextView) findViewById(R.id.tv_create_project);

        AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText,
                "", nextText, null, nextIcon, 0);
        bindListeners();
    }

    /**
     * 设置监听方法
     */
    private void bindListeners() {
        backIcon.setOnClickListener(this);
        createButton.setOnClickListener(this);

        summaryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int maxWord = 500;
                // The count uses the cleaned text, so 480 cleaned characters shows 20. Input is
                // not capped here, so 520 characters shows -20.
                int remaining = maxWord - CommonUtils2.cleanString(s.toString()).length();
                summaryCount.setText(remaining+"");
            }
        });

        summaryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.info("", actionId+"");

                // At 500 or more cleaned characters the keyboard is hidden and true consumes the
                // action. Below that, false lets the default editor handling run.
                if (CommonUtils2.cleanString(summaryEdit.getText().toString()).length() >= 500) {
                    InputMethodManager inputMethodManager = (InputMethodManager) summaryEdit.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(summaryEdit.getWindowToken(), 0);
                    return true;
                } else {
                    return false;
                }


            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                // A tap is ignored when CommonUtils2.isRapidClick(500) reports it as rapid, which
                // stops repeated taps from closing the screen or submitting twice.
                if (!CommonUtils2.isRapidClick(500))
                    finish();
                break;
            case R.id.tv_create_project:
                if (!CommonUtils2.isRapidClick(500))
                    submitCrowdfunding();
                break;
        }
    }

    /**
     * 提交众筹
     */
    private void submitCrowdfunding() {
        String content = CommonUtils2.cleanString(summaryEdit.getText().toString());
        String phoneNumber = CommonUtils2.cleanString(phoneEdit.getText().toString());
        String contactName = CommonUtils2.cleanString(nameEdit.getText().toString());

        // The checks run in a fixed order: summary, then phone, then name. The first empty field
        // shows its own toast and stops, so only one message appears per tap.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("内容简介不能为空！");
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show("联系电话不能为空！");
            return;
        }

        if (TextUtils.isEmpty(contactName)) {
            ToastUtil.show("联系人不能为空！");
            return;
        }

        // A summary longer than the counter's limit is cut before sending, so 530 cleaned
        // characters are sent as the first 500.
        if (content.length() > 500) {
            content = content.substring(0, 500);
        }

        // Validation runs on every tap, but the request is only built when no earlier submission
        // is still waiting for its callback.
        if (!isSubmitting) {
            isSubmitting = true;
            Map<String, String> map = new HashMap<>();
            map.put("userid", UserSession.getUserGuid());
            map.put("content", content);
            map.put("contact", contactName);
            map.put("phone", phoneNumber);
            ApiRequests.applyFunding("", map, new Response.Listener<NetBean>() {
                @Override
                public void onResponse(NetBean response) {
                    // The flag is cleared before the null check, so a null response re-enables the
                    // button without showing any message.
                    isSubmitting = false;
                    if (response != null) {
                        Logger.info("TAG", "" + response.toString());
                        // Only ret 0 counts as success and closes the screen. Any other code shows
                        // the failure toast and leaves the entered fields in place for another
                        // attempt.
                        if (response.getRet() == 0) {//成功
                            ToastUtil.show("发起众筹成功\n请等待工作人员与你联系");
                            finish();
                        } else {//失败
                            ToastUtil.show("发起众筹失败");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors also clear the flag, so the user can submit again
                    // after the failure toast.
                    isSubmitting = false;
                    ToastUtil.show("发起众筹失败");
                    Logger.error("TAG", "" + error + "  :" + error.getMessage());
                }
            });
        }
    }
}
