/*
 * Robolectric tests of MainActivity's Home feed, against the shared backend whose next home-data
 * answer can be made to fail. Before each test, openHome builds a fresh MainActivity, waits for
 * the feed and keeps its hot list. The tests then check the banners, dots and section rows,
 * pull-to-refresh, the refresh header's animation thread and the screens that taps start. Helpers
 * find rows by child index in the ListView, so every lookup first scrolls its row into view and
 * subtracts the first visible position. Taps stay 600 ms apart.
 */
package com.hm750.www.heima;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm750.www.heima.activitys.ArticalDetailActivity;
import com.hm750.www.heima.activitys.CrowdFundingDetailActivity;
import com.hm750.www.heima.activitys.MainActivity;
import com.hm750.www.heima.activitys.MoreVedioActivity;
import com.hm750.www.heima.activitys.VedioDetailActivity;
import com.hm750.www.heima.views.CustomTvIndicator;
import com.hm750.www.heima.views.GifView;
import com.hm750.www.heima.views.MyNListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 8, jobs 1-2: the Home feed and opening content from it. */
public class HomeTest extends AppTestBase {

    /**
     * Set anew by openHome before each test, so no test sees another test's activity or list.
     */
    private MainActivity main;
    private MyNListView list;

    @Before
    public void openHome() throws InterruptedException {
        Thread.sleep(600);                      // the last test's last tap counts as more than 500 ms ago
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 众筹 section title appears only once the home data has been loaded and bound, so the
        // waits below start from a full feed.
        idleUntil(() -> findByText(main, "众筹") != null, 10_000);
        list = (MyNListView) findById(main, "lv_hot");
    }

    @Test
    public void feedShowsBannersSectionsAndGrids() throws Exception {
        // the carousel: the three banners of the backend with their titles, one dot each
        assertNotNull(findByText(main, "面包房凌晨四点"));
        ViewPager banners = bannerPager();
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(3, dots());
        // sections in order: funding grid, recommended strip, video grid
        assertNotNull(findByText(main, "胶片摄影集"));                // newest funding
        assertEquals("众筹", sectionTitle(0));
        assertEquals("为你推荐", sectionTitle(1));
        assertNotNull(findByText(main, "众筹前要想清楚的五件事"));     // most read content first
        assertEquals("短视频精选", sectionTitle(2));
        assertNotNull(findByText(main, "铁匠铺"));                   // second newest video
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.tv_btm_more).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAndShowsTheServersMessageWhenRetIsNotZero() throws Exception {
        // Only the next gethomedata answer fails, with 维护中 as its message. The toast asserted
        // below is the app's own prefix followed by that message.
        backend.state().failNext("gethomedata", "维护中");
        pull(list);
        idleUntil(() -> lastToast() != null, 10_000);
        assertEquals("获取热门列表数据存在空维护中", lastToast());
        assertEquals(0, bannerPager().getAdapter().getCount());      // banners cleared
        assertEquals(0, dots());
        assertEquals("众筹", sectionTitle(0));                        // the sections stay

        pull(list);                                                  // the next pull loads again
        idleUntil(() -> bannerPager().getAdapter().getCount() == 3, 10_000);
        assertEquals(3, bannerPager().getAdapter().getCount());
    }

    @Test
    public void refreshAnimationStopsAndOneThreadPlaysItAgainOnResume() throws Exception {
        pull(list);                                      // the header's animation plays
        // The threads before stop are recorded so that the next check can see one of them end.
        Set<Thread> before = gifThreads();
        GifView gif = (GifView) list.findViewById(R.id.gifv_lnh);
        gif.stop();
        Thread.sleep(500);
        // containsAll fails once at least one thread from the snapshot is no longer alive.
        assertFalse(gifThreads().containsAll(before));   // its thread has ended

        // A resume, stop, resume run with no pause, so the first new thread may still be asleep
        // when the second resume comes. Exactly one new thread must be left playing.
        gif.resume();
        gif.stop();
        gif.resume();                                    // before the stopped thread wakes from its sleep
        Thread.sleep(500);
        Set<Thread> playing = gifThreads();
        // After the old threads are removed, only the threads started since the snapshot are left.
        playing.removeAll(before);
        assertEquals(1, playing.size());
    }

    @Test
    public void bannerAndItemTapsOpenTheirScreensAndMoreOpensListsOrTheFindTab() throws Exception {
        // a finger on the first banner (a video)
        assertTrue(tap(findByText(main, "面包房凌晨四点")));
        assertDetail(VedioDetailActivity.class, "15");

        Thread.sleep(600);                                           // taps 500 ms apart count
        assertTrue(tap(findByText(main, "胶片摄影集")));
        assertDetail(CrowdFundingDetailActivity.class, "109");

        scrollTo(1);
        Thread.sleep(600);
        assertTrue(tap(findByText(main, "开一家咖啡馆要多少钱")));
        assertDetail(ArticalDetailActivity.class, "3");

        scrollTo(2);
        Thread.sleep(600);
        assertTrue(tap(findByText(main, "铁匠铺")));
        assertDetail(VedioDetailActivity.class, "13");

        Thread.sleep(600);
        assertTrue(tap(row(2).findViewById(R.id.tv_more)));
        assertMoreList();
        Thread.sleep(600);
        assertTrue(tap(row(2).findViewById(R.id.tv_btm_more)));
        assertMoreList();

        // the funding section's 更多 goes to the Find tab
        scrollTo(0);
        Thread.sleep(600);
        assertTrue(tap(row(0).findViewById(R.id.tv_more)));
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentByTag("findFragment").isVisible());
        assertFalse(main.getFragmentManager().findFragmentByTag("homeFragment").isVisible());
        assertEquals(main.getResources().getColor(R.color.app_yellow_h),
                ((TextView) findById(main, "tv_find_am")).getCurrentTextColor());
    }

    @Test
    public void bannerDotsAreRebuiltAfterTheirCountWasRaised() {
        // Raising the count to 5 and then resetting it to 4 must leave exactly four dot children,
        // so the fifth dot must be removed and not kept.
        CustomTvIndicator dots = new CustomTvIndicator(main, 5, 10, 10, 3, 0xffffffff, 0xfffeca08);
        dots.setCount(5);
        dots.resetCount(4);
        assertEquals(4, dots.getChildCount());
    }

    private void assertDetail(Class<? extends Activity> screen, String id) {
        // nextStartedActivity takes the intent off the queue, so each call checks the next start
        // in order. If nothing was started, it returns null and this line throws.
        Intent started = nextStartedActivity().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("vid"));
    }

    private void assertMoreList() {
        Intent started = nextStartedActivity().intent;
        assertEquals(MoreVedioActivity.class.getName(), started.getComponent().getClassName());
        // Both 更多 buttons of the video section must pass UserType 1.
        assertEquals(1, started.getIntExtra("UserType", 0));
    }

    private ViewPager bannerPager() {
        View title = findByText(main, "面包房凌晨四点");
        if (title != null) {
            // The banner's title text sits inside its page, and the page's parent is the pager.
            return (ViewPager) title.getParent().getParent();
        }
        // When the banners are cleared, no title text exists, so the pager is taken from the list
        // header at adapter position 1. Subtracting the first visible position turns that into a
        // child index: with position 0 first, it is child 1.
        ViewGroup header = (ViewGroup) list.getChildAt(1 - list.getFirstVisiblePosition());
        return (ViewPager) header.getChildAt(0);
    }

    /** The dots under the carousel (the view beside the pager in the list header). */
    private int dots() {
        // The dot container is the second child of the pager's parent, and each child of it is one
        // dot.
        return ((ViewGroup) ((ViewGroup) bannerPager().getParent()).getChildAt(1)).getChildCount();
    }

    /** The section row at this position of the feed (after the list's two headers), shown. */
    private View row(int section) {
        // For example, with two headers, section 1 and position 2 first shown, this is child 2 + 1
        // − 2 = 1.
        return list.getChildAt(list.getHeaderViewsCount() + section - list.getFirstVisiblePosition());
    }

    private String sectionTitle(int section) {
        scrollTo(section);
        return ((TextView) row(section).findViewById(R.id.tv_title)).getText().toString();
    }

    private void scrollTo(int section) {
        // setSelection brings the row to the top, and idling the main looper lets the list lay it
        // out before row() reads its children.
        list.setSelection(list.getHeaderViewsCount() + section);
        shadowOf(getMainLooper()).idle();
    }

    /** The live threads playing a frame animation. */
    private static Set<Thread> gifThreads() {
        Set<Thread> threads = new HashSet<>();
        // Any live thread with a stack frame in GifView, or in a class whose name starts with it,
        // counts as a playing thread.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(GifView.class.getName())) {
                    threads.add(thread);
                }
            }
        });
        return threads;
    }
}
