/*
 * A form screen that collects a name, phone and address and sends them to the server as a new
 * address for the current user. A save tap is dropped when CommonUtils2.isRapidClick(500) reports
 * a repeat. Otherwise the fields are checked in order and the first failure shows a toast and
 * stops. Only when every check passes does submitAddress post the data. The submitting flag allows
 * one request at a time, and a reply with ret 0 closes the screen.
 */
package com.hm750.www.heima.activitys;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.TitleLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:新建收货地址页面
 */

public class AddressEditActivity extends BaseNActivity{

    private TitleLayout titleLayout;
    private TextView userNameLabel,phoneLabel,addressLabel;
    private EditText userNameInput,phoneInput,addressInput;
    private TextView saveButton;

    /**
     * True from the moment a request is sent until either callback runs, so taps during that time
     * send nothing.
     */
    private boolean submitting;

    @Override
    public int getLayoutId() {
        return R.layout.act_address_edit;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.tl_title);
        titleLayout.setTitleLayoutContent(null,R.drawable.back3,"新增收货地址",null,0);

        userNameLabel = (TextView) findViewById(R.id.tv_user_name);
        userNameInput = (EditText) findViewById(R.id.et_user_name);
        phoneLabel = (TextView) findViewById(R.id.tv_user_phone);
        phoneInput = (EditText) findViewById(R.id.et_user_phone);
        addressLabel = (TextView) findViewById(R.id.tv_user_address);
        addressInput = (EditText) findViewById(R.id.et_user_address);

        saveButton = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        userNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // On the keyboard's Next action from the name field, the phone field is made
                // focusable; returning false leaves the event unconsumed, so the system still runs
                // its own next-focus handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    phoneInput.setFocusable(true);
                }

                return false;
            }
        });
        titleLayout.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtils2.isRapidClick(500)){
                    // 提交地址
                    // 判断输入的数据
                    String name = userNameInput.getText().toString();
                    String phone = phoneInput.getText().toString();
                    String address = addressInput.getText().toString();

                    if (TextUtils.isEmpty(name)){
                        ToastUtil.show("名称不能为空");
                        return;
                    }

                    // Counts Java chars, so a 10-character name passes and an 11-character one is
                    // rejected.
                    if (name.length() > 10){
                        ToastUtil.show("名称不要超过10个字");
                        return;
                    }

                    if (!CommonUtils2.isBlankString(phone)){
                        ToastUtil.show("");
                        return;
                    }

                    if (TextUtils.isEmpty(address)){
                        ToastUtil.show("地址不能为空");
                        return;
                    }

                    // Arguments go in the order address, name, phone, matching the parameters of
                    // submitAddress.
                    submitAddress(address,name,phone);
                }
            }
        });
    }

    private void submitAddress(String address, String name, String phone) {
        try {
            if (!submitting){
                submitting = true;

                Map<String,String> params = new HashMap<>();
                params.put("userid",UserSession.getUserGuid());
                params.put("address",address);
                params.put("name",name);
                params.put("phone",phone);
                // The new address is always sent as not the default; the address list screen sets
                // the default with a separate request.
                params.put("isdefault","0");

                ApiRequests.submitAddress("Submitaddress", params, new Response.Listener<NetBean>() {
                    @Override
                    public void onResponse(NetBean response) {
                        // Cleared first in both callbacks so that a failed, empty or rejected
                        // reply still lets the user tap save again.
                        submitting = false;
                        if (response != null){
                            Logger.info("TAG",""+response.toString());
                            // Only ret 0 counts as success, and only then does the screen close;
                            // other replies leave the form filled for another try.
                            if (response.getRet() == 0){
                                ToastUtil.show("");
                                goBack();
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
                        submitting = false;
                        Logger.error("TAG",""+volleyError+" :"+volleyError.getMessage());
                        ToastUtil.show("");
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void goBack() {
        finish();
    }


}
