package com.hm750.www.heima;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hm750.www.heima.activitys.CmmtActivity;
import com.hm750.www.heima.activitys.ConfirmPaymentActivity;
import com.hm750.www.heima.activitys.CrowdFundingDetailActivity;
import com.hm750.www.heima.activitys.ISupportActivity;
import com.hm750.www.heima.activitys.LoginActivity;
import com.hm750.www.heima.activitys.MainActivity;
import com.hm750.www.heima.activitys.ToShareActivity;
import com.hm750.www.heima.activitys.VedioDetailActivity;
import com.hm750.www.heima.activitys.ArticalDetailActivity;
import com.hm750.www.heima.adapter.FundingAdAdapter;
import com.hm750.www.heima.models.FundingAdModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.views.FundingListLinearLayout;
import com.hm750.www.heima.views.LoadMoreRecyclerView;
import com.hm750.www.heima.views.MNViderPlayer;
import com.hm750.www.heima.views.PaymentDialog;
import com.hm750.www.heima.views.ShareDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The Find tab, a funding's detail screen and the choice of a support tier. */
public class FundingTest extends AppTestBase {

    /** The phone of the seed user who owns fundings 103, 105, 107, 108 and 109. */
    private static final String PHOTOGRAPHER = "13800000002";

    @Test
    public void findTabShowsBannersCategoryTabsAndEachCategorysPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(600);
        assertTrue(tap(findById(main, "ll_find")));
        idleUntil(() -> findByText(main, "草木染方巾") != null && findByText(main, "影像") != null, 10_000);

        // banners from the server, the categories as tabs
        ViewPager banners = (ViewPager) findById(main, "vp_ad");
        idleUntil(() -> banners.getAdapter().getCount() == 3, 5_000);
        assertEquals(3, banners.getAdapter().getCount());
        assertNotNull(findByText(main, "手作"));

        // category 手作 (7 fundings): the first page holds the newest 6 and the footer row
        LoadMoreRecyclerView crafts = listShowing(main, "草木染方巾");
        assertEquals(7, crafts.getAdapter().getItemCount());
        assertEquals("进度0.5%", rowText(crafts, 0, "tv_rate"));
        assertEquals("认筹额20元", rowText(crafts, 0, "tv_amount"));
        assertEquals("剩余28天", rowText(crafts, 0, "tv_remain"));
        // an ended funding says so
        crafts.scrollToPosition(3);
        runFor(300);
        assertEquals("手拉坯茶杯", rowText(crafts, 3, "tv_title"));
        assertEquals("已结束", rowText(crafts, 3, "tv_remain"));

        // the bottom of the list asks for the next page, which ends the category
        scrollToEnd(crafts);
        idleUntil(() -> crafts.getAdapter().getItemCount() == 8, 8_000);
        assertEquals(8, crafts.getAdapter().getItemCount());
        scrollToEnd(crafts);
        assertNotNull(findByText(main, "实木小板凳"));
        // at the end nothing more is asked for and the list stays as it is
        crafts.smoothScrollToPosition(0);
        runFor(800);
        scrollToEnd(crafts);
        runFor(500);
        assertEquals(8, crafts.getAdapter().getItemCount());

        // a row opens the funding's detail with its id
        runFor(600);
        assertTrue(tap(findByText(main, "实木小板凳")));
        assertStarted(CrowdFundingDetailActivity.class, "vid", "101");

        // a banner opens what it shows: the server's banners are fundings (the first is 108);
        // the carousel advances every 5 s, so the finger goes back to the first one
        banners.setCurrentItem(0, false);
        runFor(600);
        assertTrue(tap(bannerImage(banners, 0)));
        assertStarted(CrowdFundingDetailActivity.class, "vid", "108");
        // video and article banners open their screens
        FundingAdAdapter adapter = (FundingAdAdapter) banners.getAdapter();
        adapter.setAds(Arrays.asList(
                new Gson().fromJson("{'id':15,'type':'video','image':'x.png'}", FundingAdModel.DataBean.class)));
        runFor(600);
        assertTrue(tap(bannerImage(banners, 0)));
        assertStarted(VedioDetailActivity.class, "vid", "15");
        adapter.setAds(Arrays.asList(
                new Gson().fromJson("{'id':4,'type':'article','image':'x.png'}", FundingAdModel.DataBean.class)));
        runFor(600);
        assertTrue(tap(bannerImage(banners, 0)));
        assertStarted(ArticalDetailActivity.class, "vid", "4");

        // the second tab lists category 影像
        runFor(600);
        assertTrue(tap(findByText(main, "影像")));
        runFor(1000);
        LoadMoreRecyclerView films = listShowing(main, "胶片摄影集");
        assertEquals(3, films.getAdapter().getItemCount());
        assertEquals("纪录片《最后的渡口》", rowText(films, 1, "tv_title"));
    }

    @Test
    public void findTabShownAgainPutsEachCategorysListUnderItsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(600);
        assertTrue(tap(findById(main, "ll_find")));
        idleUntil(() -> firstPageTitles(main).contains("草木染方巾"), 10_000);
        // the server now lists 影像 first; the tab shown again reloads the categories
        backend.state().reverseFundingCategories();
        try {
            runFor(600);
            assertTrue(tap(findById(main, "ll_home")));
            runFor(600);
            assertTrue(tap(findById(main, "ll_find")));
            idleUntil(() -> firstPageTitles(main).contains("胶片摄影集"), 10_000);
            assertEquals("胶片摄影集", firstPageTitles(main).get(0));
        } finally {
            backend.state().reverseFundingCategories();
        }
    }

    @Test
    public void fundingDetailShowsTheProjectItsWebTabsVideoLikeCommentsAndSupport() throws Exception {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new MediaInfo(10_000, 0);
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startCrowdfundingDetailActivity(host, "findF", "102", 0);
        CrowdFundingDetailActivity detail = openStarted(CrowdFundingDetailActivity.class);
        TextView title = (TextView) findById(detail, "tv_content_title");
        idleUntil(() -> "手缝皮革笔袋".equals(title.getText().toString()), 10_000);

        assertEquals("老李手作", text(detail, "tv_user_name"));
        assertEquals("植鞣革，越用越好看", text(detail, "tv_content"));
        assertEquals("4650", text(detail, "tv_mon_num"));
        assertEquals("8", text(detail, "tv_endtime_num"));
        String progress = text(detail, "tv_progress");
        assertTrue(progress, progress.endsWith("%"));
        String loves = text(detail, "tv_love_am");
        assertEquals("0 )", text(detail, "tv_cmmt_am"));

        // three web tabs with the funding's pages; a tab tap shows its page
        ViewGroup webPager = (ViewGroup) findById(detail, "cfll_acfd");
        ViewPager pages = findPagerOfWebs(webPager);
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(loadedUrls(pages).get(0).endsWith("id=102"));
        pages.setCurrentItem(2, false);
        runFor(300);
        assertTrue(String.valueOf(loadedUrls(pages)), loadedUrls(pages).stream().anyMatch(u -> u.contains("update_log")));

        // the video ad plays first, then the funding's video
        MNViderPlayer player = (MNViderPlayer) findById(detail, "mn_videoplayer");
        idleUntil(player::isPlaying, 5_000);
        assertEquals(DataSource.toDataSource(backend.baseUrl() + "/files/ad.mp4"), played.get(0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        idleUntil(() -> played.size() == 2, 5_000);
        assertEquals(DataSource.toDataSource(backend.baseUrl() + "/files/video.mp4"), played.get(1));

        // like: signed out it asks for the sign-in and counts nothing
        runFor(600);
        assertTrue(tap(findById(detail, "ll_love")));
        assertStarted(LoginActivity.class, null, null);
        assertEquals(loves, text(detail, "tv_love_am"));
        // signed in it counts at once, and the server keeps it
        signIn(PHOTOGRAPHER);
        runFor(600);
        assertTrue(tap(findById(detail, "ll_love")));
        String liked = (Integer.parseInt(loves.replace(" )", "")) + 1) + " )";
        assertEquals(liked, text(detail, "tv_love_am"));
        assertEquals(R.drawable.btn_like_pressed, drawableOf(detail, "iv_love_am"));
        runFor(500);
        ActivityNavigator.startCrowdfundingDetailActivity(host, "findF", "102", 0);
        CrowdFundingDetailActivity again = openStarted(CrowdFundingDetailActivity.class);
        idleUntil(() -> liked.equals(text(again, "tv_love_am")), 10_000);
        assertEquals(liked, text(again, "tv_love_am"));
        assertEquals(R.drawable.btn_like_pressed, drawableOf(again, "iv_love_am"));

        // comments open the comment screen for this funding
        runFor(600);
        assertTrue(tap(findById(detail, "ll_cmmt")));
        Intent comments = assertStarted(CmmtActivity.class, "vid", "102");
        assertEquals("funding", comments.getStringExtra("type"));

        // support opens the tiers with the days left
        runFor(600);
        assertTrue(tap(findById(detail, "tv_support")));
        Intent support = assertStarted(ISupportActivity.class, "vid", "102");
        assertEquals(8, support.getIntExtra("lastDay", -1));

        // the QZone share shares the funding (as the other channels do)
        runFor(600);
        assertTrue(tap(findById(detail, "iv_next")));
        ShareDialog share = (ShareDialog) showingDialogs(detail).get(0);
        runFor(600);
        assertTrue(tap(share.findViewById(R.id.bt_qqzone)));
        Intent qzone = assertStarted(ToShareActivity.class, "id", "102");
        assertEquals("share_qqzone", qzone.getStringExtra("from"));
        assertEquals("funding", qzone.getStringExtra("type"));
    }

    @Test
    public void findTabsUnderlineTheChosenCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(600);
        assertTrue(tap(findById(main, "ll_find")));
        idleUntil(() -> findByText(main, "影像") != null, 10_000);
        View tabs = findById(main, "di_tab");
        Canvas canvas = new Canvas(Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888));
        tabs.draw(canvas);
        // the line under the chosen tab is drawn last, over the tabs, and can be seen
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(255, Color.alpha(drawn.getDrawnLine(drawn.getLinePaintHistoryCount() - 1).paint.getColor()));
    }

    @Test
    public void pullingTheHeaderFullyOutRefreshes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startCrowdfundingDetailActivity(host, "findF", "102", 0);
        CrowdFundingDetailActivity detail = openStarted(CrowdFundingDetailActivity.class);
        View title = findById(detail, "tv_content_title");
        idleUntil(() -> "手缝皮革笔袋".equals(((TextView) title).getText().toString()), 10_000);
        int hidden = findById(detail, "cfll_acfd").getScrollY();
        assertTrue(hidden > 0);
        Rect shown = new Rect();
        title.getGlobalVisibleRect(shown);
        pullDown(window(detail), shown.centerX(), shown.top + 5, hidden + 60);
        assertEquals(1, ShadowLog.getLogsForTag("").stream().filter(log -> log.msg.contains("onRefresh")).count());
        // the screen ends its refresh, so the next pull refreshes again
        runFor(600);
        pullDown(window(detail), shown.centerX(), shown.top + 5, hidden + 60);
        assertEquals(2, ShadowLog.getLogsForTag("").stream().filter(log -> log.msg.contains("onRefresh")).count());

        // the list layout with the same header (here with nothing under it) refreshes on a pull
        FundingListLinearLayout list = new FundingListLinearLayout(detail);
        List<String> refreshed = new ArrayList<>();
        list.setOnRefreshListener(() -> refreshed.add("refreshed"));
        pullDown(list, 10, 10, 200);
        assertEquals(1, refreshed.size());
    }

    @Test
    public void supportTiersOpenTheOrderWithTheTierOrTheAmountTyped() throws Exception {
        signIn(PHOTOGRAPHER);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startSupportActivity(host, "", "101", 20, 0);
        ISupportActivity tiers = openStarted(ISupportActivity.class);
        idleUntil(() -> findByText(tiers, "一对板凳") != null, 10_000);

        // each tier: price, what it is, how many supported and how many are left
        assertNotNull(findByText(tiers, "¥ 199"));
        assertNotNull(findByText(tiers, "认筹18人/剩余名额32人"));
        assertNotNull(findByText(tiers, "认筹6人/无限制"));
        assertNotNull(findByText(tiers, "我要无偿支持"));

        // a full tier says so and opens nothing (its message is the first commit's empty one)
        int toasts = ShadowToast.shownToastCount();
        runFor(600);
        assertTrue(tap(supportButtonOf(tiers, "一对板凳")));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(nextStartedActivity());

        // a priced tier opens the order with the funding, the tier and its price
        runFor(600);
        assertTrue(tap(supportButtonOf(tiers, "一只板凳")));
        Intent order = assertStarted(ConfirmPaymentActivity.class, "vid", "101");
        assertEquals("1002", order.getStringExtra("cid"));
        assertEquals("一只板凳", order.getStringExtra("title"));
        assertEquals(199, order.getIntExtra("amount", 0));

        // the free tier asks for the amount: empty, then not a positive whole number, then 5
        runFor(600);
        assertTrue(tap(supportButtonOf(tiers, "无偿支持")));
        PaymentDialog dialog = (PaymentDialog) showingDialogs(tiers).get(0);
        runFor(600);
        assertTrue(tap(dialog.findViewById(R.id.tv_ok)));
        assertEquals("金额不能为空", lastToast());
        ((TextView) dialog.findViewById(R.id.et_pay)).setText("0");
        runFor(600);
        assertTrue(tap(dialog.findViewById(R.id.tv_ok)));
        assertEquals("输入金额不正确", lastToast());
        assertNull(nextStartedActivity());
        ((TextView) dialog.findViewById(R.id.et_pay)).setText("5");
        runFor(600);
        assertTrue(tap(dialog.findViewById(R.id.tv_ok)));
        Intent free = assertStarted(ConfirmPaymentActivity.class, "vid", "101");
        assertEquals("1001", free.getStringExtra("cid"));
        assertEquals(5, free.getIntExtra("amount", 0));

        // an ended funding (no days left) takes no support
        ActivityNavigator.startSupportActivity(host, "", "104", 0, 0);
        ISupportActivity ended = openStarted(ISupportActivity.class);
        idleUntil(() -> findByText(ended, "茶杯一只") != null, 10_000);
        runFor(600);
        tap(supportButtonOf(ended, "茶杯一只"));
        assertNull(nextStartedActivity());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A finger on the view at x, y pulls down by that many pixels, slowly, and rests before lifting. */
    private static void pullDown(View view, float x, float y, int distance) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, y + i * distance / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_MOVE, x, y + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 810, MotionEvent.ACTION_UP, x, y + distance, 0));
    }

    /** Builds the screen the app last asked to start, from the app's own intent. */
    static <T extends Activity> T openStarted(Class<T> screen) {
        IntentForResult started = nextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Checks the screen the app last asked to start and one string extra of it. */
    static Intent assertStarted(Class<? extends Activity> screen, String key, String value) {
        IntentForResult started = nextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        if (key != null) {
            assertEquals(value, started.intent.getStringExtra(key));
        }
        return started.intent;
    }

    static int drawableOf(Activity activity, String idName) {
        return shadowOf(((ImageView) findById(activity, idName)).getDrawable()).getCreatedFromResId();
    }

    /** The shown category list that holds a row with this title. */
    private static LoadMoreRecyclerView listShowing(Activity activity, String title) {
        View row = findByText(activity, title);
        for (View v = row; v != null; v = (View) v.getParent()) {
            if (v instanceof LoadMoreRecyclerView) {
                return (LoadMoreRecyclerView) v;
            }
        }
        throw new AssertionError("no list shows " + title);
    }

    /** The titles shown by the Find tab's first category page (the one at the pager's left edge). */
    private static List<String> firstPageTitles(Activity main) {
        ViewGroup pages = (ViewGroup) findById(main, "vp_list");
        for (int i = 0; pages != null && i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == 0) {
                return ColumnsTest.shownTexts(pages.getChildAt(i), "tv_title");
            }
        }
        return new ArrayList<>();
    }

    private static String rowText(RecyclerView list, int position, String idName) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        int id = list.getResources().getIdentifier(idName, "id", list.getContext().getPackageName());
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** Flings the list down until it can't go further (the header above it gives way first). */
    private static void scrollToEnd(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 6 && list.canScrollVertically(1); i++) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            runFor(800);
        }
        assertFalse(list.canScrollVertically(1));
    }

    /** The image of a banner page (the adapter builds the pages in code, without ids). */
    private static View bannerImage(ViewPager banners, int position) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            if (page.getLeft() == position * banners.getWidth() && page instanceof ViewGroup) {
                return ((ViewGroup) page).getChildAt(0);
            }
        }
        throw new AssertionError("no banner page " + position);
    }

    private static ViewPager findPagerOfWebs(ViewGroup root) {
        for (View v : shown(root, new ArrayList<>())) {
            if (v instanceof ViewPager && !shown(v, new ArrayList<>()).stream().noneMatch(w -> w instanceof WebView)) {
                return (ViewPager) v;
            }
        }
        throw new AssertionError("no web pages");
    }

    private static List<String> loadedUrls(ViewPager pages) {
        List<String> urls = new ArrayList<>();
        for (View v : shown(pages, new ArrayList<>())) {
            if (v instanceof WebView) {
                urls.add(shadowOf((WebView) v).getLastLoadedUrl());
            }
        }
        return urls;
    }

    /** The support button of the tier row with this title. */
    private static View supportButtonOf(Activity activity, String tierTitle) {
        View title = findByText(activity, tierTitle);
        for (View v = title; v != null; v = (View) v.getParent()) {
            View button = v.findViewById(R.id.tv_support);
            if (button != null) {
                return button;
            }
        }
        throw new AssertionError("no tier " + tierTitle);
    }
}
