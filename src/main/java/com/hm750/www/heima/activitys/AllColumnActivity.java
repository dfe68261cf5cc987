/*
 * Shows every column in a grid, loaded from ApiRequests.getAllColumns for the current user when
 * loadData runs. initView finds the title bar views by hand and fills them through
 * AppConfig.bindViews. It then attaches a ColumnAdapter and binds the click handlers. Tapping a
 * column opens the column detail screen with that position, and the back icon closes this screen.
 * The loading flag stops a second load from starting until a callback clears it.
 */
package com.hm750.www.heima.activitys;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.ColumnAdapter;
import com.hm750.www.heima.models.AllColumnModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;

import java.util.List;

/**
 * 描述: 所有栏目
 */

public class AllColumnActivity extends BaseNActivity implements View.OnClickListener{

    private LinearLayout rootLayout;
    private RelativeLayout titleBar;
    private ImageView backIcon;
    private TextView backText;
    private ImageView nextIcon;
    private TextView nextText;
    private TextView titleText;
    private GridView columnGrid;

    private ColumnAdapter columnAdapter;

    /**
     * True while the column request is in flight; cleared in both the success and the error
     * callback.
     */
    private boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_column;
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
        rootLayout = (LinearLayout) findViewById(R.id.activity_all_column);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_root);
        // The shared title bar gets a white background here in place of whatever its layout sets.
        titleBar.setBackgroundResource(R.color.app_white);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextIcon = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);
        columnGrid = (GridView) findViewById(R.id.gv_all_column);

        // 设置文字
        AppConfig.bindViews(backText,null,backIcon,R.drawable.back3,titleText,"",nextText,null,nextIcon,0);

        // 设置适配器
        columnAdapter = new ColumnAdapter(this);
        // The adapter starts empty; rows arrive only when loadData's request succeeds.
        columnGrid.setAdapter(columnAdapter);

        // Must run after the adapter is created, because it registers a listener on columnAdapter.
        bindListeners();
    }

    private void bindListeners(){
        backIcon.setOnClickListener(this);
        columnAdapter.setOnColumnClickListener(new ColumnAdapter.OnColumnClickListener() {
            @Override
            public void onColumnClick(int position) {
                // The tapped position is passed to the detail screen as its only way to tell which
                // column was chosen.
                if (!CommonUtils2.isRapidClick(500)){
                    // 进入专栏详情页面
                    ActivityNavigator.startColumnDetailActivity(AllColumnActivity.this,"",position,false,0);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // 获取所有栏目
        if (!loading){
            loading = true;

            ApiRequests.getAllColumns("", UserSession.getUserGuid(), new Response.Listener<AllColumnModel>() {
                @Override
                public void onResponse(AllColumnModel response) {
                    loading = false;
                    if (response != null){
                        Logger.info("TAG","获取所有栏目数据:"+response.toString());
                        if (response.getRet() == 0){
                            List<AllColumnModel.DataBean> data = response.getData();
                            // Missing or empty data leaves the grid as it was, and an error is
                            // only logged, so a failed load shows an empty grid with no message.
                            if (data != null && data.size() > 0){
                                columnAdapter.setColumns(data);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loading = false;
                    Logger.error("TAG","获取所有栏目数据错误:"+volleyError+"  :"+volleyError.getMessage());
                }
            });
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        // Only the back icon is handled; clicks from any other view fall through and do nothing.
        switch (id){
            case R.id.iv_back:
                // back
                if (!CommonUtils2.isRapidClick(500)){
                    // A back tap reported as a rapid repeat by isRapidClick is ignored and the
                    // screen stays open.
                    finish();
                }
                break;
        }
    }
}
