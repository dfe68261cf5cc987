/*
 * Edits either the user's name or the user's description on one screen, with the mode picked by
 * the "isEditName" intent extra. initData reads that flag, initView shows the matching input
 * prefilled from UserSession, and loadData wires the clicks and the live remaining-character
 * counter for the description. Tapping the confirm icon checks the cleaned text and passes it to
 * saveText, which posts a profile change. On success, refreshProfile fetches the full profile,
 * stores it in UserSession and closes the screen. The shared saving flag blocks a second save
 * while one is in flight.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.models.LoginModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;

import java.util.HashMap;

public class EditTxtInfoActivity extends BaseNActivity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private RelativeLayout titleRoot;
    private ImageView backView;
    private TextView backText;
    private ImageView nextView;
    private TextView nextText;
    private TextView titleView;
    private ImageView clearView;
    private EditText nameEdit;
    private EditText descEdit;
    private TextView descCountView;
    private RelativeLayout nameLayout;
    private RelativeLayout descLayout;
    /**
     * Set once from the intent in initData and read by initView, onClick and saveText, so it picks
     * both the visible layout and the request fields.
     */
    private boolean editingName = false;
    private InputMethodManager inputMethodManager;
    /**
     * True from the moment saveText sends a request until that request's success or error callback
     * runs; a confirm tap in between only shows a toast.
     */
    private boolean saving = false;//是否正在保存
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The default is false, so a missing extra opens the description editor.
            editingName = intent.getBooleanExtra("isEditName", false);
        }
    }

    @Override
    public void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_edit_txt_info);
        titleRoot = (RelativeLayout) findViewById(R.id.rl_title_root);
        titleRoot.setBackgroundResource(R.color.app_white);
        backView = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextView = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTextColor(getResources().getColor(R.color.app_black));

        clearView = (ImageView) findViewById(R.id.iv_clear);

        nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descEdit = (EditText) findViewById(R.id.et_dsc);
        descCountView = (TextView) findViewById(R.id.tv_desc_count);

        nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        descLayout = (RelativeLayout) findViewById(R.id.rl_desc);
        String content="";
        if (editingName) {//编辑用户名称
            content = UserSession.getUserName();
            // A null or empty stored value leaves the field empty rather than writing "null" into
            // it.
            if (content != null && !TextUtils.isEmpty(content)) {
                nameEdit.setText(content);
            }
            nameEdit.setFocusable(true);
            descLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);

            nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int imeActionId, KeyEvent event) {
                    Logger.error("", imeActionId + "\t66");
                    // Returning true consumes a hardware Enter key event, so it inserts no line
                    // break; for the Done action the event is null, so false is returned and the
                    // editor's default handling runs.
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });
        } else {//编辑描述
            content = UserSession.getUserDescription();
            if (content != null && !TextUtils.isEmpty(content)) {
                descEdit.setText(content);
            }
            descEdit.setFocusable(true);
            nameLayout.setVisibility(View.GONE);
            descLayout.setVisibility(View.VISIBLE);
            // Only the description path opens the keyboard, after a 150 ms delay.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    showSoftInput();
                }
            }, 150);
        }
        AppConfig.bindViews(backText, null, backView, R.drawable.close1, titleView, "", nextText, null, nextView, R.drawable.ok);
    }

    @Override
    public void loadData() {
        backView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                content = CommonUtils2.cleanString(content);
                int length = content.length();
                // Counts the cleaned text against a 23-character limit, so 20 characters show "3"
                // and 25 show "-2"; onClick rejects anything over 23.
                descCountView.setText((23 - length)+"");
            }
        });
        // 简介在 initView 里预填时监听器还没加上，这里按预填内容算一次剩余字数
        descCountView.setText((23 - CommonUtils2.cleanString(descEdit.getText().toString()).length()) + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next://下一步
                // Drops taps that CommonUtils2.isRapidClick(500) reports as rapid, so a double tap
                // cannot start two saves.
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                //判断
                if (editingName) {
                    if (nameEdit == null) {
                        return;
                    }
                    String name = nameEdit.getText().toString();
                    // Validation runs on the cleaned string, so text that cleans down to nothing
                    // is reported as an empty name.
                    name = CommonUtils2.cleanString(name);
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.show(getString(R.string.e_name_is_null));
                        return;
                    }
                    // Names are capped at 8 characters after cleaning; for example, a 9-character
                    // cleaned name is refused with a toast and nothing is sent.
                    if (name.length() > 8) {
                        ToastUtil.show(getString(R.string.e_name_max));
                        return;
                    }
                    // Trimming happens after the length check, so surrounding spaces still count
                    // toward the limit of 8.
                    saveText(name.trim());
                } else {
                    if (descEdit == null) {
                        return;
                    }
                    String des = descEdit.getText().toString();
                    des = CommonUtils2.cleanString(des);
                    if (TextUtils.isEmpty(des)) {
                        CommonUtils2.showToast(this, getString(R.string.e_des_is_null));
                        return;
                    }
                    // Uses the same limit of 23 as the counter in loadData.
                    if (des.length() > 23) {
                        CommonUtils2.showToast(this, getString(R.string.e_des_max));
                        return;
                    }
                    saveText(CommonUtils2.cleanString(des));
                }
                break;
            case R.id.iv_back://返回
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                finish();
                break;
            case R.id.iv_clear://清除编辑框全部文字
                if (CommonUtils2.isRapidClick(500)) {
                    return;
                }
                nameEdit.getText().clear();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_txt_info;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    /**
     * Stores the InputMethodManager in a field; any exception is printed and the screen stays
     * usable without the keyboard.
     */
    private void showSoftInput() {
        try {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the body from the user guid plus a "type" key naming the edited field and a key of
     * the same name holding the new value; for example, a name edit sends type=username and
     * username=content.
     */
    public void saveText(String content) {
        if (!saving) {
            saving = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("guid", UserSession.getUserGuid());
            if (editingName) {
                params.put("type", "username");
                params.put("username", content);
            } else {
                params.put("type", "description");
                params.put("description", content);
            }
            ApiRequests.changeProfile("typedescription", params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleSaveResponse((NetBean) response);
                }

                public void handleSaveResponse(NetBean response) {
                    // Cleared before the response is inspected, so a failed or null response still
                    // allows another attempt.
                    saving = false;
                    Logger.info("", editingName + "");
                    if (response != null) {
                        // A ret of 0 does not close the screen; refreshProfile does that after it
                        // has reloaded the profile.
                        if (response.getRet() == 0) {
                            refreshProfile();
                        } else {
                            Logger.error("", editingName + "");
                            ToastUtil.show("" + response.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Resets the guard on network errors too; the user sees no message, only a log
                    // entry.
                    saving = false;
                    Logger.error("", editingName + "" + volleyError.getMessage());
                }
            });
        } else {
            ToastUtil.show("正在保存数据中，请稍后");
        }
    }

    /**
     * Reloads the whole profile after a save so that UserSession holds the server's copy, then
     * finishes only if that load succeeds.
     */
    private void refreshProfile(){
        ApiRequests.getProfile("USER", UserSession.getUserGuid(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleProfileResponse((LoginModel) response);
            }

            public void handleProfileResponse(LoginModel response) {
                if (response != null) {
                    if (response.getRet() == 0) {//请求成功
                        UserSession.saveLoginInfo(response.getData());
                        finish();
                    } else if (response.getRet() == 1 || response.getRet() == 2) {
                        ToastUtil.show("获取用户资料失败\n"+response.getRet());
                    } else {
                        String error = response.getMessage();
                        ToastUtil.show("获取用户资料失败\n"+(error!=null?error:""));
                    }
                } else {
                    Logger.error("", "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Logger.error("", "" + error.getMessage());
                }
            }
        });
    }
}
