/*
 * Shows one of four tab fragments (home, find, classify, mine) in rl_fragment_am and, on resume,
 * opens a detail screen chosen from the link, vid, type and from intent extras. The selected tab's
 * tag lives in currentTab. onPrepare sets it from saved state or to "homeFragment",
 * onSaveInstanceState writes it back, and every change goes through switchFragment. switchFragment
 * hides the other tags and shows or adds the chosen fragment, each in its own transaction.
 * loadData starts a version check whose reply can open an update dialog that starts
 * AppVersionUpdateService. The mine tab needs a logged-in user.
 */
package com.hm750.www.heima.activitys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.callback.ActionCallback;
import com.hm750.www.heima.fragment.ClassifyFragment;
import com.hm750.www.heima.fragment.FindFragment;
import com.hm750.www.heima.fragment.HomeFragment;
import com.hm750.www.heima.fragment.MineFragment;
import com.hm750.www.heima.models.VersionModel;
import com.hm750.www.heima.services.AppVersionUpdateService;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.DeviceUtils;
import com.hm750.www.heima.util.FileUtils;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.mprogress.UpdateProgressDialog;

/**
 * Hosts the four bottom tabs as fragments in one container, and opens a detail screen from the
 * link, vid and type extras of the launching intent. Every time the selected tab changes,
 * currentTab is copied into AppConfig.currentTab.
 */
public class MainActivity extends BaseNActivity implements View.OnClickListener, ActionCallback {
    private RelativeLayout activity_main;
    private View v_bg_btm_am;
    private RelativeLayout rl_fragment_am;
    private HomeFragment homeFragment;
    private FindFragment findFragment;
    /**
     * vid comes from the launching intent and is cleared once onResume has used it, so the detail
     * screen opens only on the first resume. from is read once and never cleared.
     */
    private String vid, from;
    private ClassifyFragment classifyFragment;
    private MineFragment mineFragment;
    private FragmentManager fragmentManager;
    /**
     * Shared by hideFragment and showFragment, which each replace it with a fresh transaction and
     * commit it at once, so nothing stays pending between calls.
     */
    private FragmentTransaction fragmentTransaction;
    private ImageView home, search; //菜单键，和搜索键
    //底部的条目和图标
    private LinearLayout rl_btm_am, ll_home, ll_find, ll_classify, ll_mine;
    private ImageView iv_home, iv_find, iv_classify, iv_mine;
    private TextView tv_home, tv_find, tv_classify, tv_mine;
    private Context context;
    /**
     * Guards requestVersion so only one version request runs at a time. Both the success and error
     * listeners set it back to false.
     */
    private boolean isCheckVersionRequesting = false;
    /**
     * link and type are single-use as well: onResume reads them and then clears them, so coming
     * back to this screen does not open the target again.
     */
    private String link, type;

    @Override
    public void initData() {
        // Kept as a field because updateTabs, the navigation helpers and the intents built in
        // onResume all use it.
        context = this;
        link = getIntent().getStringExtra("link");
        vid = getIntent().getStringExtra("vid");
        type = getIntent().getStringExtra("type");
        from = getIntent().getStringExtra("from");
    }

    @Override
    public void initView() {
        // Set true here and false in onDestroy, so code elsewhere can tell through AppConfig
        // whether this screen exists.
        AppConfig.mainActivityAlive = true;
        activity_main = (RelativeLayout) findViewById(R.id.activity_main);
        v_bg_btm_am = findViewById(R.id.v_bg_btm_am);
        rl_fragment_am = (RelativeLayout) findViewById(R.id.rl_fragment_am);
        home = (ImageView) findViewById(R.id.iv_menu);
        search = (ImageView) findViewById(R.id.iv_search);
        rl_btm_am = (LinearLayout) findViewById(R.id.rl_btm_am);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        iv_home = (ImageView) findViewById(R.id.iv_home_am);
        tv_home = (TextView) findViewById(R.id.tv_home_am);
        ll_find = (LinearLayout) findViewById(R.id.ll_find);
        iv_find = (ImageView) findViewById(R.id.iv_find_am);
        tv_find = (TextView) findViewById(R.id.tv_find_am);
        ll_classify = (LinearLayout) findViewById(R.id.ll_classify);
        iv_classify = (ImageView) findViewById(R.id.iv_classify_am);
        tv_classify = (TextView) findViewById(R.id.tv_classify_am);
        ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
        iv_mine = (ImageView) findViewById(R.id.iv_mine_am);
        tv_mine = (TextView) findViewById(R.id.tv_mine_am);


        // The fragment fields and fragmentManager must be set before any click listener below can
        // call switchFragment, which uses them.
        initFragments();

        ll_home.setOnClickListener(this);
        ll_find.setOnClickListener(this);
        ll_classify.setOnClickListener(this);
        ll_mine.setOnClickListener(this);
    }

    /**
     * 主页面显示时
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A restored or leftover mine tab is not shown to a user whose guid is the empty string.
        // The tab falls back to home and AppConfig is updated to match.
        if (CommonUtils2.isEqualOrBothEmpty(currentTab, "mineFragment")) {
            boolean notLoggedIn = TextUtils.equals("", UserSession.getUserGuid());
            if (notLoggedIn) {
                currentTab = "homeFragment";
                AppConfig.currentTab = "homeFragment";
            }
        }
        // Runs on every resume, so the shown fragment and the tab colors follow currentTab after a
        // restore, a login redirect or the fallback above.
        switchFragment();

        //清除图片缓存
        FileUtils.deleteRecursively(FileUtils.getImageCacheDir());

        //打开指定的url
        if (!TextUtils.isEmpty(link)) {
            // The link is copied and the field is cleared before navigation. The next onResume
            // then sees an empty link and does not open it again. When a link is present, vid and
            // type are ignored on this resume.
            String link2 = link;
            link = null;
            ActivityNavigator.startSystemUserProtocolActivity(context, "MA", 2, link2, "示例应用", 0);
        } else if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(type)) { //打开指定类型，指定内容类型的界面
            // Set to "" rather than null. TextUtils.isEmpty treats both the same, so the branch is
            // skipped on later resumes.
            String vid2 = vid;
            String type2 = type;
            vid = "";
            type = "";
            // Stays null for any type other than funding, column, video or article, and then
            // nothing is started.
            Intent intent = null;

            if (TextUtils.equals("funding", type2)) {
                // When from matches "1", funding, video and article all go to CmmtActivity with
                // from, type and vid. Otherwise the type's own detail screen receives only vid.
                if (CommonUtils2.isEqualOrBothEmpty("1", from)) {
                    intent = new Intent(context, CmmtActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("type", type2);
                    intent.putExtra("vid", vid2);
                } else {
                    intent = new Intent(context, CrowdFundingDetailActivity.class);
                    intent.putExtra("vid", vid2);
                }
            } else if (TextUtils.equals("column", type2)) {
                intent = new Intent(context, ColumnDetailActivity.class);
                // The column screen gets the id as an int converted from vid, not the vid string,
                // plus isCategory set to false. Column links are not routed by from.
                intent.putExtra("column_id", CommonUtils2.toIntOrZero(vid2));
                intent.putExtra("isCategory", false);
            } else if (TextUtils.equals("video", type2)) {
                if (CommonUtils2.isEqualOrBothEmpty("1", from)) {
                    intent = new Intent(context, CmmtActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("type", type2);
                    intent.putExtra("vid", vid2);
                } else {
                    intent = new Intent(context, VedioDetailActivity.class);
                    intent.putExtra("vid", vid2);
                }
            } else if (TextUtils.equals("article", type2)) {
                if (CommonUtils2.isEqualOrBothEmpty("1", from)) {
                    intent = new Intent(context, CmmtActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("type", type2);
                    intent.putExtra("vid", vid2);
                } else {
                    intent = new Intent(context, ArticalDetailActivity.class);
                    intent.putExtra("vid", vid2);
                }
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    public void fragmentOnStart(View view) {

    }

    @Override
    public void loadData() {
        // Starts the version check. A second call while a request is still pending returns at
        // once.
        requestVersion();
    }

    private void requestVersion() {
        //正在请求
        if (isCheckVersionRequesting) {
            return;
        }
        // The installed version code is sent as a string, so a code of 12 goes out as "12", with
        // the request tag "loadVersion".
        int versionCode = DeviceUtils.getVersionCode(this);
        isCheckVersionRequesting = true;
        Response.Listener myCallback = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((VersionModel) response);
            }

            public void handleResponse(VersionModel versionModel) {
                // Cleared before any early return below, so every outcome, including a null or
                // failed reply, allows a later check.
                isCheckVersionRequesting = false;
                Logger.info("msgmsg", "版本信息以获取");
                if (versionModel == null) {
                    Logger.error("msgmsg", "获取用户版本失败存在问题，待查:");
                    return;
                }
                Logger.info("msgmsg", "版本信息以获取" + versionModel.toString());
                // Only ret == 0 goes on to the dialog. Any other value logs the server message, or
                // nothing if it is null, and stops.
                if (versionModel.getRet() != 0) {
                    String msg = versionModel.getMessage();
                    Logger.error("msgmsg", "获取用户版本失败" + (msg != null ? msg : ""));
                    return;
                }

                // This is config.AppConstants, a different class from the util.AppConfig used
                // elsewhere in this file. The URL is stored before the dialog can start the update
                // service.
                com.hm750.www.heima.config.AppConstants.downUpdateUrlKey = versionModel.getUrl();

                // The server message becomes the dialog text, and imposed_update decides whether
                // the dialog can be closed.
                showUpdateDialog(versionModel.getMessage(), versionModel.getImposed_update());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The flag is reset on network errors too, or no later check could ever run.
                isCheckVersionRequesting = false;
                Logger.error("msgmsg", "获取用户版本失败");
                if (volleyError != null) {
                    Logger.error("msgmsg", "获取用户版本失败" + volleyError.getMessage(), volleyError);
                }
            }
        };
        ApiRequests.getVersion("loadVersion", versionCode + "", myCallback, errorListener);
    }


    /**
     * 弹出版本更新对话框，imposed_update 为 1 时强制更新
     */
    private void showUpdateDialog(String response, final int imposed_update) {
        // A null or empty server message is replaced by the built-in prompt.
        final String msg = TextUtils.isEmpty(response) ? "有新版本了,快点更新吧~" : response;
        // A reply that arrives after the activity started finishing shows no dialog, so no dialog
        // is attached to a closing window.
        if (!isFinishing()) {
            final UpdateProgressDialog dialog = new UpdateProgressDialog(this, msg);
            dialog.initDialog();
            dialog.setOnProgressListener(new UpdateProgressDialog.OnProgressListener() {
                @Override
                public void onProgress(int percent) {
                    // Value 2 and value 3 take the same path. With imposed_update == 1 the dialog
                    // stays and a toast is shown; otherwise the dialog closes. Example:
                    // imposed_update 0 and value 3 only dismisses the dialog.
                    if (percent == 3) {
                        if (imposed_update == 1) {
                            ToastUtil.show("App 需要更新");
                        } else {
                            dialog.dismiss();
                        }
                    } else if (percent == 2) {
                        if (imposed_update == 1) {
                            ToastUtil.show("App 需要更新");
                        } else {
                            dialog.dismiss();
                        }
                    } else { //开始更新
                        // Any value other than 2 or 3 starts the update service before the toast
                        // or dismiss. With imposed_update 1 and value 1, the service starts and
                        // the dialog stays open.
                        startUpdateService();
                        if (imposed_update == 1) {
                            ToastUtil.show("App 正在更新中请稍等...");
                        } else {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    //启动版本更新服务
    private void startUpdateService() {
        // No extras are passed. The download URL was stored earlier in
        // config.AppConstants.downUpdateUrlKey.
        Intent intent = new Intent(this, AppVersionUpdateService.class);
        startService(intent);
    }

    /**
     * Holds "homeFragment", "findFragment", "classifyFragment" or "mineFragment", the same strings
     * used as fragment tags. It is saved under "fragTag".
     */
    private String currentTab;

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the tab that onSaveInstanceState stored, so a recreated activity reopens
            // the same tab.
            currentTab = savedInstanceState.getString("fragTag");
            AppConfig.currentTab = currentTab;
        } else {
            currentTab = "homeFragment";
            AppConfig.currentTab = currentTab;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fragTag", currentTab);
    }

    /**
     * After recreation the FragmentManager may still hold fragments under these tags. Reusing them
     * avoids adding a second copy. New instances are not added here; showFragment adds each one
     * the first time its tab is shown.
     */
    private void initFragments() {
        fragmentManager = getFragmentManager();
        if (homeFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag("homeFragment");
            if (fragment == null) {
                homeFragment = new HomeFragment();
            } else {
                homeFragment = (HomeFragment) fragment;
            }
        }
        if (findFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag("findFragment");
            if (fragment == null) {
                findFragment = new FindFragment();
            } else {
                findFragment = (FindFragment) fragment;
            }
        }
        if (classifyFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag("classifyFragment");
            if (fragment == null) {
                classifyFragment = new ClassifyFragment();
            } else {
                classifyFragment = (ClassifyFragment) fragment;
            }
        }
        if (mineFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag("mineFragment");
            if (fragment == null) {
                mineFragment = new MineFragment();
            } else {
                mineFragment = (MineFragment) fragment;
            }
        }
    }

    /**
     * 根据当前标签显示对应的fragment，隐藏其它的
     */
    private void switchFragment() {
        // Any tag other than home, find or classify falls to the final branch and shows the mine
        // fragment. Each hide and the show commit in separate transactions, and the tab highlight
        // then follows the same tag.
        Logger.error("msgmsg", "zhan shi" + currentTab);
        if (CommonUtils2.isEqualOrBothEmpty(currentTab, "homeFragment")) {
            hideFragment("findFragment");
            hideFragment("classifyFragment");
            hideFragment("mineFragment");
            showFragment(homeFragment, "homeFragment");
            updateTabs("homeFragment");
        } else if (CommonUtils2.isEqualOrBothEmpty(currentTab, "findFragment")) {
            hideFragment("homeFragment");
            hideFragment("classifyFragment");
            hideFragment("mineFragment");
            showFragment(findFragment, "findFragment");
            updateTabs("findFragment");
        } else if (CommonUtils2.isEqualOrBothEmpty(currentTab, "classifyFragment")) {
            hideFragment("findFragment");
            hideFragment("homeFragment");
            hideFragment("mineFragment");
            showFragment(classifyFragment, "classifyFragment");
            updateTabs("classifyFragment");
        } else {
            hideFragment("findFragment");
            hideFragment("classifyFragment");
            hideFragment("homeFragment");
            showFragment(mineFragment, "mineFragment");
            updateTabs("mineFragment");
        }
    }

    /**
     * 更新底部导航
     */
    public void updateTabs(String token) {
        // The selected tab gets app_yellow_h text and its _sel icon, and the other three get
        // app_black_3 and _unsel icons. A token matching none of the first three highlights mine.
        if (CommonUtils2.isEqualOrBothEmpty(token, "homeFragment")) {
            tv_home.setTextColor(context.getResources().getColor(R.color.app_yellow_h));
            iv_home.setImageResource(R.drawable.main_tab_aty_item_toppage_sel);

            tv_find.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_find.setImageResource(R.drawable.main_tab_aty_item_interestpage_unsel);

            tv_classify.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_classify.setImageResource(R.drawable.main_tab_aty_item_livepage_unsel);

            tv_mine.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_mine.setImageResource(R.drawable.main_tab_aty_item_mypage_unsel);

        } else if (CommonUtils2.isEqualOrBothEmpty(token, "findFragment")) {
            tv_home.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_home.setImageResource(R.drawable.main_tab_aty_item_toppage_unsel);

            tv_find.setTextColor(context.getResources().getColor(R.color.app_yellow_h));
            iv_find.setImageResource(R.drawable.main_tab_aty_item_interestpage_sel);

            tv_classify.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_classify.setImageResource(R.drawable.main_tab_aty_item_livepage_unsel);

            tv_mine.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_mine.setImageResource(R.drawable.main_tab_aty_item_mypage_unsel);

        } else if (CommonUtils2.isEqualOrBothEmpty(token, "classifyFragment")) {
            tv_home.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_home.setImageResource(R.drawable.main_tab_aty_item_toppage_unsel);

            tv_find.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_find.setImageResource(R.drawable.main_tab_aty_item_interestpage_unsel);

            tv_classify.setTextColor(context.getResources().getColor(R.color.app_yellow_h));
            iv_classify.setImageResource(R.drawable.main_tab_aty_item_livepage_sel);

            tv_mine.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_mine.setImageResource(R.drawable.main_tab_aty_item_mypage_unsel);

        } else {
            tv_home.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_home.setImageResource(R.drawable.main_tab_aty_item_toppage_unsel);

            tv_find.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_find.setImageResource(R.drawable.main_tab_aty_item_interestpage_unsel);

            tv_classify.setTextColor(context.getResources().getColor(R.color.app_black_3));
            iv_classify.setImageResource(R.drawable.main_tab_aty_item_livepage_unsel);

            tv_mine.setTextColor(context.getResources().getColor(R.color.app_yellow_h));
            iv_mine.setImageResource(R.drawable.main_tab_aty_item_mypage_sel);
        }
    }

    /**
     * A tag that was never added returns null and is skipped. An already hidden fragment is left
     * alone, so no empty transaction is committed. commitAllowingStateLoss lets this run after
     * onSaveInstanceState without the IllegalStateException that commit would throw.
     */
    private void hideFragment(String tag) {
        Fragment cFragment = fragmentManager.findFragmentByTag(tag);
        if (cFragment != null) {
            Logger.info("msgmsg", "cFragment" + tag);
            if (!cFragment.isHidden()) {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.hide(cFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Prefers the instance already registered under the tag. Otherwise it adds the given fragment
     * to rl_fragment_am under that tag, which is what later lets hideFragment and
     * findFragmentByTag find it. The isAdded check stops a second add. Any exception is printed
     * and swallowed, so the visible fragment may stay unchanged.
     */
    private void showFragment(Fragment cFragment, String tag) {
        try {
            Fragment cFragment2 = fragmentManager.findFragmentByTag(tag);
            fragmentTransaction = fragmentManager.beginTransaction();
            if (cFragment2 != null) {
                Logger.error("msgmsg", "zhan shi1" + tag);
                fragmentTransaction.show(cFragment2);
            } else {
                Logger.error("msgmsg", "zhan shi2" + tag);
                if (!cFragment.isAdded()) {
                    fragmentTransaction.add(R.id.rl_fragment_am, cFragment, tag);
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_home:
                // Clicks that CommonUtils2.isRapidClick(500) flags are dropped, so a double tap
                // does not run switchFragment twice.
                if (!CommonUtils2.isRapidClick(500)) {
                    // 单击事件
                    currentTab = "homeFragment";
                    AppConfig.currentTab = currentTab;
                    switchFragment();
                }
                break;
            case R.id.ll_find:
                if (!CommonUtils2.isRapidClick(500)) {
                    // 单击事件
                    currentTab = "findFragment";
                    AppConfig.currentTab = currentTab;
                    switchFragment();
                }
                break;
            case R.id.ll_classify:
                if (!CommonUtils2.isRapidClick(500)) {
                    // 单击事件
                    currentTab = "classifyFragment";
                    AppConfig.currentTab = currentTab;
                    switchFragment();
                }
                break;
            case R.id.ll_mine:
                if (!CommonUtils2.isRapidClick(500)) {
                    // 单击事件
                    String token = UserSession.getUserToken();
                    if (token == null || TextUtils.isEmpty(token)) {
                        ActivityNavigator.startLoginActivity(context, "main", 0);
                        return;
                    }
                    currentTab = "mineFragment";
                    AppConfig.currentTab = currentTab;
                    switchFragment();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAction(String action, boolean success, int status) {
        // Only status 1 has an effect, switching to the find tab. action and success are not read.
        if (status == 1) {
            this.currentTab = "findFragment";
            AppConfig.currentTab = currentTab;
            switchFragment();
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before the base class tears down, so it is already false while the
        // rest of onDestroy runs.
        AppConfig.mainActivityAlive = false;
        super.onDestroy();
    }
}
