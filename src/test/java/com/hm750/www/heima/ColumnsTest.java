package com.hm750.www.heima;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm750.www.heima.activitys.AllColumnActivity;
import com.hm750.www.heima.activitys.ColumnDetailActivity;
import com.hm750.www.heima.activitys.LoginActivity;
import com.hm750.www.heima.activitys.MainActivity;
import com.hm750.www.heima.activitys.MoreCateActivity;
import com.hm750.www.heima.activitys.VedioDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Issue 8, jobs 7 and 8: the column or category screen (最新/最热 pages, next pages, subscribe from
 * the screen), the Classify tab (hot columns with subscribe, hot categories), all columns and all
 * categories. Category 1 (手工) and column 1 (匠人手记) hold 7 contents, one more than a page.
 */
public class ColumnsTest extends AppTestBase {

    @Test
    public void classifyTabListsHotColumnsAndCategoriesAndOpensTheirScreens() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(600);
        assertTrue(tap(findById(main, "ll_classify")));
        idleUntil(() -> findByText(main, "创业故事") != null && findByText(main, "手工") != null, 5000);

        assertEquals(Arrays.asList("匠人手记", "城市漫游", "创业故事"), shownTexts(main, "tv_name"));
        // most read first: 商业, 旅行, 手工
        assertEquals(Arrays.asList("商业", "旅行", "手工"), shownTexts(main, "tv_left", "tv_right"));
        // nobody signed in: no column shows as subscribed
        assertEquals(R.drawable.un_subscribe, drawableId(findById(main, "iv_status")));

        runFor(600);
        assertTrue(tap(findByText(main, "手工")));
        Intent category = started(ColumnDetailActivity.class);
        assertEquals(1, category.getIntExtra("column_id", 0));
        assertTrue(category.getBooleanExtra("isCategory", false));

        runFor(600);
        assertTrue(tap(findByText(main, "城市漫游")));
        Intent column = started(ColumnDetailActivity.class);
        assertEquals(2, column.getIntExtra("column_id", 0));
        assertFalse(column.getBooleanExtra("isCategory", true));

        runFor(600);
        assertTrue(tap(findById(main, "tv_clum_more")));
        started(AllColumnActivity.class);
        runFor(600);
        assertTrue(tap(findById(main, "tv_cate_more")));
        started(MoreCateActivity.class);
    }

    @Test
    public void categoryScreenPagesNewestAndHottestAndLoadsItsNextPage() throws Exception {
        // all categories, by id; a tap opens the category's screen
        Activity more = Robolectric.buildActivity(MoreCateActivity.class).setup().get();
        idleUntil(() -> findByText(more, "商业") != null, 5000);
        assertEquals(Arrays.asList("手工", "旅行", "商业"), shownTexts(more, "tv_left", "tv_right"));
        runFor(600);
        assertTrue(tap(findByText(more, "手工")));
        Intent intent = started(ColumnDetailActivity.class);

        Activity screen = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        idleUntil(() -> findByText(screen, "铁匠铺") != null, 5000);
        assertEquals("手工", text(screen, "tv_head_title"));
        assertEquals("一针一线一刀一凿", text(screen, "tv_head_desc"));
        assertNull("a category has no subscribe button", findById(screen, "tv_follow_tag"));
        // 最新: newest first, each row names the category
        RecyclerView list = (RecyclerView) findById(screen, "lmrv");
        assertEquals("铁匠铺", shownTexts(screen, "tv_title").get(0));
        assertEquals("手工", shownTexts(screen, "tv_column").get(0));
        assertEquals(6 + 1, list.getAdapter().getItemCount());   // one page and the footer

        // the bottom of the list brings the next page of the same category
        scrollToEnd(screen, list);
        idleUntil(() -> list.getAdapter().getItemCount() == 7 + 1, 5000);
        assertEquals(7 + 1, list.getAdapter().getItemCount());
        // its end asks for the page after the last one, which brings nothing
        scrollToEnd(screen, list);
        runFor(1000);
        assertEquals(7 + 1, list.getAdapter().getItemCount());
        assertTrue(shownTexts(screen, "tv_title").contains("榫卯入门"));
        assertNull(findByText(screen, "Hi,返回一下 看更多内容吧"));

        // 最热: most read first; a row opens its content
        runFor(600);
        assertTrue(tap(findByText(screen, "最热")));
        ViewGroup pages = (ViewGroup) findById(screen, "vp_list");
        idleUntil(() -> pages.getChildCount() == 2
                && ((RecyclerView) pages.getChildAt(1).findViewById(R.id.lmrv)).getChildCount() > 1, 5000);
        View hot = pages.getChildAt(1);
        assertEquals("陶艺拉坯", shownTexts(hot, "tv_title").get(0));
        runFor(600);
        assertTrue(tap(hot.findViewById(R.id.tv_title)));
        assertEquals("10", started(VedioDetailActivity.class).getStringExtra("vid"));
    }

    @Test
    public void columnScreenSubscribesOnlyForASignedInUser() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnDetailActivity.class)
                .putExtra("column_id", 1).putExtra("isCategory", false);
        Activity screen = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        idleUntil(() -> "匠人手记".equals(text(screen, "tv_head_title")), 5000);
        assertEquals("订阅", text(screen, "tv_follow_tag"));

        // signed out: the button opens the sign-in
        runFor(600);
        assertTrue(tap(findById(screen, "tv_follow_tag")));
        started(LoginActivity.class);
        assertEquals("订阅", text(screen, "tv_follow_tag"));

        signIn("13900000701");
        runFor(600);
        assertTrue(tap(findById(screen, "tv_follow_tag")));
        idleUntil(() -> "已订阅".equals(text(screen, "tv_follow_tag")), 5000);
        assertEquals("订阅成功", lastToast());

        // the backend keeps it: the screen opened again shows it subscribed; a tap unsubscribes
        Activity again = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        idleUntil(() -> "已订阅".equals(text(again, "tv_follow_tag")), 5000);
        assertEquals("已订阅", text(again, "tv_follow_tag"));
        runFor(600);
        assertTrue(tap(findById(again, "tv_follow_tag")));
        idleUntil(() -> "订阅".equals(text(again, "tv_follow_tag")), 5000);
        assertEquals("取消订阅成功", lastToast());
    }

    @Test
    @Config(qualifiers = "+land")
    public void columnScreensTabLineSpansTheScreenTurnedSideways() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnDetailActivity.class)
                .putExtra("column_id", 1).putExtra("isCategory", false);
        Activity screen = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        idleUntil(() -> "匠人手记".equals(text(screen, "tv_head_title")), 5000);
        View tabs = findById(screen, "di_tab");
        Canvas canvas = new Canvas(Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888));
        tabs.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // the grey base line under the tabs (drawn first), as wide as the screen
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, drawn.getDrawnLine(0).stopX, 0f);
    }

    @Test
    public void hotColumnsAndAllColumnsSubscribeOnlyForASignedInUser() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(600);
        assertTrue(tap(findById(main, "ll_classify")));
        idleUntil(() -> findByText(main, "城市漫游") != null, 5000);
        View cityStatus = statusOf(main, "城市漫游");

        // signed out: the hot column's icon and the all-columns icon open the sign-in
        runFor(600);
        assertTrue(tap(cityStatus));
        started(LoginActivity.class);
        assertEquals(R.drawable.un_subscribe, drawableId(cityStatus));
        Activity all = Robolectric.buildActivity(AllColumnActivity.class).setup().get();
        idleUntil(() -> findByText(all, "创业故事") != null, 5000);
        runFor(600);
        View t = findById(all, "iv_tag");
        assertTrue(tap(findById(all, "iv_tag")));
        started(LoginActivity.class);

        // signed in: the hot column's icon subscribes
        signIn("13900000702");
        runFor(600);
        assertTrue(tap(cityStatus));
        idleUntil(() -> "订阅成功".equals(lastToast()), 5000);
        assertEquals(R.drawable.subscribe, drawableId(cityStatus));

        // all columns show what the backend holds; their icons subscribe and unsubscribe
        Activity all2 = Robolectric.buildActivity(AllColumnActivity.class).setup().get();
        idleUntil(() -> findByText(all2, "创业故事") != null, 5000);
        assertEquals(Arrays.asList("匠人手记", "城市漫游", "创业故事"), shownTexts(all2, "tv_title"));
        assertEquals(R.drawable.add1, drawableId(tagOf(all2, "匠人手记")));
        assertEquals(R.drawable.ok, drawableId(tagOf(all2, "城市漫游")));
        runFor(600);
        assertTrue(tap(tagOf(all2, "城市漫游")));
        idleUntil(() -> "取消订阅成功".equals(lastToast()), 5000);
        assertEquals(R.drawable.add1, drawableId(tagOf(all2, "城市漫游")));
        runFor(600);
        assertTrue(tap(tagOf(all2, "匠人手记")));
        idleUntil(() -> "订阅成功".equals(lastToast()), 5000);
        assertEquals(R.drawable.ok, drawableId(tagOf(all2, "匠人手记")));

        // a cell opens its column
        runFor(600);
        assertTrue(tap(findByText(all2, "创业故事")));
        Intent column = started(ColumnDetailActivity.class);
        assertEquals(3, column.getIntExtra("column_id", 0));
        assertFalse(column.getBooleanExtra("isCategory", true));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The activity the app started last, checked to be of this class. */
    static Intent started(Class<? extends Activity> screen) {
        IntentForResult next = nextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    /** The texts shown by views with these id names, in drawing order. */
    static List<String> shownTexts(Activity activity, String... idNames) {
        return shownTexts(activity.getWindow().getDecorView(), idNames);
    }

    static List<String> shownTexts(View root, String... idNames) {
        List<String> ids = Arrays.asList(idNames);
        List<String> texts = new ArrayList<>();
        for (View v : shown(root, new ArrayList<>())) {
            if (v instanceof TextView && v.getId() != View.NO_ID && ids.contains(idName(v))) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    static int drawableId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** A finger swipes up over the list until it can go no further (the first swipe also moves the screen's header). */
    static void scrollToEnd(Activity activity, View list) throws InterruptedException {
        for (int i = 0; i < 6 && list.canScrollVertically(1); i++) {
            swipeUp(activity, list);
            runFor(1500);
        }
    }

    private static View statusOf(Activity activity, String columnName) {
        return ((View) findByText(activity, columnName).getParent()).findViewById(R.id.iv_status);
    }

    private static View tagOf(Activity activity, String columnName) {
        View v = findByText(activity, columnName);
        while (v.findViewById(R.id.iv_tag) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.iv_tag);
    }
}
