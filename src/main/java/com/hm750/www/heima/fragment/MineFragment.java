/*
 * Shows the signed-in user's profile page: avatar, name and description come from UserSession, and
 * a badge on the subscriber row shows a count fetched from the server. The profile fields and the
 * badge are reloaded in onResume, so they update each time the screen returns to the foreground.
 * Every row shares one click handler that switches on the view id and, after a 500 ms rapid-click
 * check, opens the matching screen; the account row instead clears the session token and guid and
 * then opens login.
 */
package com.hm750.www.heima.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.models.LoginModel;
import com.hm750.www.heima.views.CircleNumBgNTextView;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout rootLayout;
    private TextView authenticationText;
    private ImageView userIcon;
    private TextView userNameText;
    private TextView userDescText;
    private RelativeLayout orderLayout;
    private RelativeLayout contractLayout;
    private RelativeLayout subscriberLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout noticeLayout;
    private RelativeLayout walletLayout;
    private RelativeLayout projectLayout;
    private RelativeLayout groupLayout;
    private RelativeLayout sponsorLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout helpLayout;
    private Context context;
    private CircleNumBgNTextView subscriberBadge;
    /**
     * Prevents overlapping badge requests: set before the profile request and cleared in both
     * callbacks, so a resume during a pending request sends no second one.
     */
    private boolean isLoadingBadge;

    public MineFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mine, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(0xffefefef);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        rootLayout = (LinearLayout) view.findViewById(R.id.activity_mine);
        authenticationText = (TextView) view.findViewById(R.id.tv_authentication);
        userIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        userDescText = (TextView) view.findViewById(R.id.tv_user_desc);
        orderLayout = (RelativeLayout) view.findViewById(R.id.rl_my_order);
        contractLayout = (RelativeLayout) view.findViewById(R.id.rl_my_contract);
        subscriberLayout = (RelativeLayout) view.findViewById(R.id.rl_my_subscriber);
        subscriberBadge = (CircleNumBgNTextView) view.findViewById(R.id.tv_subscriber_num);
        // The badge circle is painted opaque red.
        subscriberBadge.setPaintColor(0xffff0000);

        collectLayout = (RelativeLayout) view.findViewById(R.id.rl_my_collect);
        noticeLayout = (RelativeLayout) view.findViewById(R.id.rl_notice);
        walletLayout = (RelativeLayout) view.findViewById(R.id.rl_wallet);
        projectLayout = (RelativeLayout) view.findViewById(R.id.rl_project);
        groupLayout = (RelativeLayout) view.findViewById(R.id.rl_group);
        sponsorLayout = (RelativeLayout) view.findViewById(R.id.rl_become_sponsor);
        accountLayout = (RelativeLayout) view.findViewById(R.id.rl_account_management);
        // The account and help rows are hidden here, yet their listeners are still bound and their
        // branches remain in onClick.
        accountLayout.setVisibility(View.GONE);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);
        helpLayout = (RelativeLayout) view.findViewById(R.id.rl_help);
        helpLayout.setVisibility(View.GONE);

        // Views and listeners are set up once here; the user data itself is loaded in onResume,
        // which runs after this.
        bindClickListeners();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        String headImg = UserSession.getUserHeadImg();
        // Avatar and name are applied only when non-empty, so an empty session value leaves the
        // view's current content in place. The description is always applied, so a user without
        // one does not show the previous user's.
        if (headImg != null && !TextUtils.isEmpty(headImg)) {
            // The avatar is requested at the icon view's current width.
            ImageLoader2.loadCircleAvatar(context, headImg, userIcon, userIcon.getWidth());
        }
        String userName = UserSession.getUserName();  // 昵称以UserSession中的为主
        if (userName != null && !TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        }
        String userDesc = UserSession.getUserDescription();
        if (userDesc != null) {
            userDescText.setText(userDesc);
        }
        // The badge request is sent each time the profile fields are reloaded.
        loadUnreadCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in screens opened from here, such as the
        // profile editor.
        loadUserInfo();
    }

    private void bindClickListeners() {
        userIcon.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        contractLayout.setOnClickListener(this);
        subscriberLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        projectLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        sponsorLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
    }


    private void loadUnreadCount() {
        if (!isLoadingBadge) {
            isLoadingBadge = true;
            // Fetches the profile for the session's guid; only its update_num field is used, to
            // drive the subscriber badge.
            ApiRequests.getProfile("USER", UserSession.getUserGuid(), new Response.Listener<LoginModel>() {
                @Override
                public void onResponse(LoginModel response) {
                    isLoadingBadge = false;
                    if (response != null) {
                        int num = response.getUpdate_num();
                        // For example, update_num 3 shows the badge with text "3"; 0 or a negative
                        // value makes it INVISIBLE, which keeps its layout space. A null response
                        // leaves the badge unchanged.
                        if (num > 0) {
                            subscriberBadge.setVisibility(View.VISIBLE);
                            subscriberBadge.setText(num+"");
                        }else {
                            subscriberBadge.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Logger.error("msgmsg", "获取用户资料失败数据存在问题，待查:");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the badge keeps whatever it showed before.
                    isLoadingBadge = false;
                    Logger.error("msgmsg", "获取用户资料失败");
                    if (error != null)
                        Logger.error("msgmsg", "获取用户资料失败原因" + error.getMessage(), error);
                }
            });
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Each case is guarded by isRapidClick(500), so a double tap opens at most one screen.
        switch (v.getId()) {
            case R.id.rl_account_management:
                if (!CommonUtils2.isRapidClick(500)) {
                    // 退出登录，清空UserSession相关数据
                    UserSession.setUserToken("");
                    UserSession.setUserGuid("");
                    ActivityNavigator.startLoginActivity(context, "mineF", 0);
                }
                break;
            case R.id.iv_user_icon:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startEditMineInfoActivity(context, "mineF", 0);
                }
                break;
            case R.id.rl_my_order:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startMineOrderActivity(context, "mineF", 0);
                }
                break;
            case R.id.rl_my_contract:
                if (!CommonUtils2.isRapidClick(500)) {

                }
                break;
            case R.id.rl_my_subscriber:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startMySubscriberActivity(context, "mineF", 0);
                }
                break;
            case R.id.rl_my_collect:
                if (!CommonUtils2.isRapidClick(500)) {
                    // The collect row reuses the more-video screen, passing 2 where HomeFragment
                    // passes 1.
                    ActivityNavigator.startMoreVideoActivity(context, "mineF", 2, 0);
                }
                break;
            case R.id.rl_notice:
                if (!CommonUtils2.isRapidClick(500)) {
                }
                break;
            case R.id.rl_wallet:
                if (!CommonUtils2.isRapidClick(500)) {

                }
                break;
            case R.id.rl_project:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startMineProjectActivity(context, "mineF", 0);
                }
                break;
            case R.id.rl_group:
                if (!CommonUtils2.isRapidClick(500)) {

                }
                break;
            case R.id.rl_become_sponsor:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startCreateCrowdfundingActivity(context, "mineF", 0);
                }
                break;
            case R.id.rl_setting:
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startSettingActivity(context, "mineF", 0);
                }
                break;
            case R.id.rl_help:
                if (!CommonUtils2.isRapidClick(500)) {

                }
                break;
        }
    }
}
