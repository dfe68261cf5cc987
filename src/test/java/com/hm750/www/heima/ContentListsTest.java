/*
 * Robolectric tests drive the app's list screens (the paged content list, the liked list,
 * subscriptions and search), the web page screen, the player test screen and a recycler view that
 * reports taps. Each test builds an activity from an intent shaped like the one the app sends. It
 * waits with idleUntil until the backend's answer shows, then checks shown texts, row counts and
 * the intent of the next started screen. Interactions go through helpers from ColumnsTest
 * (scrollToEnd, shownTexts, started) and AppTestBase (idleUntil, runFor, tap, findById, signIn).
 * The local helpers count list rows behind the pull header, run a search, read a web view's last
 * URL and make likes or subscriptions directly through ApiRequests.
 */
package com.hm750.www.heima;

import static com.hm750.www.heima.ColumnsTest.scrollToEnd;
import static com.hm750.www.heima.ColumnsTest.shownTexts;
import static com.hm750.www.heima.ColumnsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hm750.www.heima.activitys.ArticalDetailActivity;
import com.hm750.www.heima.activitys.ColumnDetailActivity;
import com.hm750.www.heima.activitys.LoginActivity;
import com.hm750.www.heima.activitys.MainActivity;
import com.hm750.www.heima.activitys.MoreVedioActivity;
import com.hm750.www.heima.activitys.MySubscriberActivity;
import com.hm750.www.heima.activitys.SearchActivity;
import com.hm750.www.heima.activitys.SettingActivity;
import com.hm750.www.heima.activitys.TestVideoActivity;
import com.hm750.www.heima.activitys.TestWebActivity;
import com.hm750.www.heima.activitys.VedioDetailActivity;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.views.MyRecycleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Issue 8, jobs 9 to 11: the content list and my liked list, search, my subscriptions; the web page
 * screen as its callers open it; the player test screen.
 */
public class ContentListsTest extends AppTestBase {

    /**
     * The full content list opened from home shows its newest item first. Its 17 items load 12 at
     * a time and sit two to a row, so the first page gives 12 / 2 = 6 rows. Adding the last 5
     * gives ceil(17 / 2) = 9 rows.
     */
    @Test
    public void contentListPagesNewestFirstToTheEnd() throws Exception {
        // UserType 1 picks the full content list; the liked list is opened with UserType 2, as
        // checked further down.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreVedioActivity.class)
                .putExtra("from", "homeFragment").putExtra("UserType", 1);
        Activity screen = Robolectric.buildActivity(MoreVedioActivity.class, intent).setup().get();
        // Waits up to 5000 ms for the first page to arrive before reading any rows.
        idleUntil(() -> findByText(screen, "面包房凌晨四点") != null, 5000);
        ListView list = (ListView) findById(screen, "lv_morevedio");
        assertEquals(Arrays.asList("面包房凌晨四点", "一个人的旅行清单", "铁匠铺", "小店的第一年"),
                shownTexts(screen, "tv_ahsp_left", "tv_ahsp_right").subList(0, 4));
        assertEquals(6, rows(list));                         // a page of 12, two a row

        // Reaching the list's end asks for the next page, which holds the remaining 5 items: two
        // full rows and one half row, taking 6 rows to 9.
        scrollToEnd(screen, list);
        idleUntil(() -> rows(list) == 9, 5000);
        assertEquals(9, rows(list));                         // all 17
        // past the last page nothing more comes
        scrollToEnd(screen, list);
        // Gives a possible further request a second to answer, so an unchanged count shows that no
        // page came, not that a page was still loading.
        runFor(1000);
        assertEquals(9, rows(list));
        assertTrue(shownTexts(screen, "tv_ahsp_left").contains("榫卯入门"));

        // The 600 ms pause keeps this tap more than 500 ms after the previous one, so the screen
        // does not ignore it.
        runFor(600);
        assertTrue(tap(findByText(screen, "榫卯入门")));
        // An article row opens the article detail screen with the item's id as a string extra
        // under "vid".
        assertEquals("16", started(ArticalDetailActivity.class).getStringExtra("vid"));
    }

    /**
     * Before sign-in the mine tab leads to the login screen. Afterwards it leads to the liked list
     * and the subscription list, whose contents the test sets up beforehand through the call
     * helper.
     */
    @Test
    public void mineTabOpensMyLikedListAndMySubscriptionsForASignedInUser() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(600);
        assertTrue(tap(findById(main, "ll_mine")));
        started(LoginActivity.class);

        // signIn returns the user's guid. The likes (video 2, then article 3) and the
        // subscriptions (column 3, then column 1) are all made under it, so the order of these
        // calls fixes the expected list order.
        String guid = signIn("13900000901");
        call("submitlove", guid, "video", 2);
        call("submitlove", guid, "article", 3);
        call("usersubscriber", guid, null, 3);
        call("usersubscriber", guid, null, 1);
        runFor(600);
        assertTrue(tap(findById(main, "ll_mine")));
        runFor(600);
        assertTrue(tap(findById(main, "rl_my_collect")));
        Intent liked = started(MoreVedioActivity.class);
        // UserType 2 makes the same list screen show the user's liked items instead of all
        // content.
        assertEquals(2, liked.getIntExtra("UserType", 0));
        Activity likedList = Robolectric.buildActivity(MoreVedioActivity.class, liked).setup().get();
        idleUntil(() -> findByText(likedList, "老街的早晨") != null, 5000);
        // latest liked first
        assertEquals(Arrays.asList("开一家咖啡馆要多少钱", "老街的早晨"), shownTexts(likedList, "tv_ahsp_left", "tv_ahsp_right"));

        runFor(600);
        assertTrue(tap(findById(main, "rl_my_subscriber")));
        Intent mine = started(MySubscriberActivity.class);
        Activity subscriptions = Robolectric.buildActivity(MySubscriberActivity.class, mine).setup().get();
        idleUntil(() -> findByText(subscriptions, "创业故事") != null, 5000);
        // latest subscribed first, with the count of contents not yet seen in the column
        assertEquals(Arrays.asList("匠人手记", "创业故事"), shownTexts(subscriptions, "tv_create"));
        assertEquals(Arrays.asList("手艺人的日常与作品", "从零开始的小生意"), shownTexts(subscriptions, "tv_summary"));
        // Each subscribed column shows how many of its contents the user has not seen: 7 for the
        // first row and 5 for the second.
        assertEquals(Arrays.asList("7", "5"), shownTexts(subscriptions, "tv_subscriber_num"));

        // a tap clears the count and opens the column, whose list marks its contents seen
        runFor(600);
        assertTrue(tap(findByText(subscriptions, "匠人手记")));
        // Only the other column's 5 is still shown, because the tapped row's count was cleared.
        assertEquals(Arrays.asList("5"), shownTexts(subscriptions, "tv_subscriber_num"));
        Intent column = started(ColumnDetailActivity.class);
        assertEquals(1, column.getIntExtra("column_id", 0));
        Activity columnScreen = Robolectric.buildActivity(ColumnDetailActivity.class, column).setup().get();
        // A follow tag reading "subscribed" means the column screen has loaded its data, which is
        // when its contents are marked seen.
        idleUntil(() -> "已订阅".equals(text(columnScreen, "tv_follow_tag")), 5000);
        // The list is rebuilt from the backend, so the cleared count staying gone shows that the
        // backend recorded the seen contents, not just the old screen.
        Activity again = Robolectric.buildActivity(MySubscriberActivity.class, mine).setup().get();
        idleUntil(() -> findByText(again, "创业故事") != null, 5000);
        assertEquals(Arrays.asList("5"), shownTexts(again, "tv_subscriber_num"));

        // both cancelled on their column screens, a pull on the list leaves it empty
        runFor(600);
        assertTrue(tap(findByText(again, "创业故事")));
        // The tap on the second column starts another column screen, which is built from the
        // intent it sent.
        Activity other = Robolectric.buildActivity(ColumnDetailActivity.class, started(ColumnDetailActivity.class)).setup().get();
        // The enhanced-for variable is effectively final, so the idleUntil lambdas can capture it.
        for (Activity screen : new Activity[] {columnScreen, other}) {
            idleUntil(() -> "已订阅".equals(text(screen, "tv_follow_tag")), 5000);
            runFor(600);
            assertTrue(tap(findById(screen, "tv_follow_tag")));
            idleUntil(() -> "订阅".equals(text(screen, "tv_follow_tag")), 5000);
        }
        ListView list = (ListView) findById(again, "mnlv");
        // A pull on the list reloads it. With both subscriptions cancelled, the reload leaves no
        // rows.
        pull(list);
        runFor(1500);
        assertEquals(0, rows(list));
    }

    /**
     * Searching for a single character returns contents newest first and then fundings. 8 contents
     * plus 1 funding make 9 items, which fill ceil(9 / 2) = 5 rows.
     */
    @Test
    public void searchFindsTitlesByKeywordPageByPage_andAnEmptyKeywordFindsNothing() throws Exception {
        Activity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = (ListView) findById(screen, "lv_morevedio");
        search(screen, "的");
        idleUntil(() -> rows(list) == 5, 5000);
        // contents newest first, then fundings
        assertEquals(Arrays.asList("一个人的旅行清单", "小店的第一年", "古镇的雨", "众筹前要想清楚的五件事"),
                shownTexts(screen, "tv_ahsp_left", "tv_ahsp_right").subList(0, 4));
        assertEquals(5, rows(list));                         // 8 contents and 1 funding
        // one page: at its end nothing more comes
        scrollToEnd(screen, list);
        // Waits a second after reaching the end so that any further page would have arrived.
        runFor(1000);
        assertEquals(5, rows(list));
        assertTrue(shownTexts(screen, "tv_ahsp_left").contains("纪录片《最后的渡口》"));
        runFor(600);
        assertTrue(tap(findByText(screen, "老街的早晨")));
        // A video row opens the video detail screen, while the article row in the first test
        // opened the article screen: the item's type decides the target.
        assertEquals("2", started(VedioDetailActivity.class).getStringExtra("vid"));

        // the clear icon empties the box; searching for nothing finds nothing
        runFor(600);
        assertTrue(tap(findById(screen, "iv_search_clear_text")));
        assertEquals("", text(screen, "et_serach_text"));
        // Searching with an empty box clears the earlier results and shows no rows, not every
        // item.
        search(screen, "");
        idleUntil(() -> rows(list) == 0, 5000);
        assertEquals(0, rows(list));
        assertNull(findByText(screen, "一个人的旅行清单"));

        assertTrue(tap(findById(screen, "tv_srearch_cancel")));
        // The cancel text finishes the search screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Each caller puts its own URL, and sometimes a title, in the intent that starts the web page
     * screen.
     */
    @Test
    public void webPageShowsTheUrlAndTitleItsCallerHandsOn() throws Exception {
        // settings: the about row hands on its page and no title
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        runFor(600);
        assertTrue(tap(findById(settings, "rl_about")));
        // The web page screen is built from the intent that settings started. loadedUrl reads the
        // URL that the shadow web view was last asked to load.
        Activity about = Robolectric.buildActivity(TestWebActivity.class, started(TestWebActivity.class)).setup().get();
        assertEquals("https://h5.videosite.example/aboutus.php", loadedUrl(about));
        // Without a title in the intent, no title view can be found on the screen.
        assertNull(findById(about, "tv_title"));

        // sign-in: the agreement link hands on its page and its title
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        runFor(600);
        assertTrue(tap(findById(login, "tv_user_agreement")));
        Activity terms = Robolectric.buildActivity(TestWebActivity.class, started(TestWebActivity.class)).setup().get();
        assertEquals("https://terms.app.example/userterm.php", loadedUrl(terms));
        assertEquals("用户协议", text(terms, "tv_title"));

        // opened with no URL it shows its own test page
        Activity test = Robolectric.buildActivity(TestWebActivity.class).setup().get();
        // With no URL in the intent, the screen falls back to a fixed test page of its own.
        assertEquals("http://www.passpay.net/PayOrder/payorder", loadedUrl(test));
    }

    /**
     * The player test screen shows a list with a player in each row. The first player can only
     * play once its controls are enabled; it then hides its cover and shows the length of its
     * source.
     */
    @Test
    public void playerTestScreenListsPlayersThatPlayTheirSource() throws Exception {
        // only the screen's own source is a playable file here (12 s long)
        DataSource source = DataSource.toDataSource("http://cdn.videohost.example/video/1488873213333.mp4");
        // The provider gives media info (12000 ms long, no preparation delay) only for this one
        // data source; every other source gets null.
        ShadowMediaPlayer.setMediaInfoProvider(s -> s.equals(source) ? new MediaInfo(12_000, 0) : null);

        Activity screen = Robolectric.buildActivity(TestVideoActivity.class).setup().get();
        View player = findById(screen, "mn_videoplayer");
        // More than one total-time label means more than one player row.
        assertTrue(shownTexts(screen, "mediacontroller_time_total").size() > 1);   // a player a row
        assertTrue(findById(screen, "iv_cover_mnvp").isShown());
        runFor(600);
        // These are the first player's controls, because player is the first view found with the
        // player id.
        View controls = player.findViewById(R.id.mmc_mnvp);
        // Disabling the control bar also disables its play/pause button.
        controls.setEnabled(false);                     // disabled before it plays: play stays off
        assertFalse(player.findViewById(R.id.mediacontroller_play_pause).isEnabled());
        controls.setEnabled(true);
        assertTrue(tap(player.findViewById(R.id.mediacontroller_play_pause)));
        // The cover hides once playback starts after the tap.
        idleUntil(() -> !player.findViewById(R.id.iv_cover_mnvp).isShown(), 5000);
        runFor(1000);
        // The 12000 ms duration from the media info shows as "0:12".
        assertEquals("0:12", shownTexts(player, "mediacontroller_time_total").get(0));
    }

    /**
     * The list is a bare MyRecycleView with 30 rows of 150 px on a plain activity. Swipes over
     * clickable rows and over plain rows must both scroll it, and neither may count as a tap.
     */
    @Test
    public void tapListScrollsFromAClickableRowAndASwipeIsNoTap() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MyRecycleView list = new MyRecycleView(screen);
        // A one-element array lets the anonymous adapter read a flag that the test changes later.
        boolean[] clickableRows = {true};
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                // -1 is MATCH_PARENT. With 30 rows of 150 px the content is taller than the
                // screen, so there is room to scroll.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 150));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
                holder.itemView.setClickable(clickableRows[0]);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        List<String> taps = new ArrayList<>();
        // Each call to the list's listener is recorded, so an empty list at the end means no swipe
        // was taken as a tap.
        list.setMyRecycleViewListener(() -> taps.add("tap"));
        screen.setContentView(list);
        runFor(300);
        // a swipe that starts on a clickable row scrolls the list
        swipeUp(screen, list);
        runFor(500);
        // The offset after the first swipe is the baseline that the second swipe has to pass.
        int scrolled = list.computeVerticalScrollOffset();
        assertTrue(scrolled > 0);
        // a straight swipe over plain rows scrolls on and is no tap
        clickableRows[0] = false;
        // Rebinding applies the new flag, so every shown row becomes unclickable before the second
        // swipe.
        list.getAdapter().notifyDataSetChanged();
        runFor(300);
        swipeUp(screen, list);
        runFor(500);
        assertTrue(list.computeVerticalScrollOffset() > scrolled);
        assertTrue(taps.isEmpty());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The list's rows, without its pull header and footer. */
    private static int rows(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once it has header or footer
        // views. The cast therefore needs the pull header to be present, and the count leaves the
        // header and footer out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(Activity screen, String keyword) {
        // type returns false when the box cannot be typed into, so the assertion catches a missing
        // box before the search key is pressed.
        assertTrue(type(screen, "et_serach_text", keyword));
        ((EditText) findById(screen, "et_serach_text")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String loadedUrl(Activity webPage) {
        // getLastLoadedUrl gives the URL of the web view's most recent load call.
        return shadowOf((WebView) findById(webPage, "wv_aps")).getLastLoadedUrl();
    }

    /** A like ("submitlove") or a subscription ("usersubscriber") made as the app's screens make it. */
    private static void call(String what, String guid, String type, int id) throws InterruptedException {
        // The request parameters are built as the app's screens build them. The response arrives
        // through a callback into a one-element array, and the helper waits for it.
        Map<String, String> params = new HashMap<>();
        params.put("userid", guid);
        NetBean[] answer = new NetBean[1];
        if (what.equals("submitlove")) {
            // id + "" turns the int id into the string value the parameter map holds.
            params.put("id", id + "");
            params.put("type", type);
            // The error callback does nothing, so a failed request leaves answer[0] null and the
            // wait and assertion below fail the test.
            ApiRequests.submitLove("test", params, response -> answer[0] = response, error -> { });
        } else {
            params.put("column", id + "");
            // true asks for a subscription to the column passed under "column", not a
            // cancellation.
            ApiRequests.changeSubscription("test", true, params, response -> answer[0] = response, error -> { });
        }
        idleUntil(() -> answer[0] != null, 5000);
        // A ret of 0 is the value these tests take as a completed like or subscription.
        assertEquals(0, answer[0].getRet());
    }
}
