/*
 * Robolectric tests cover the video and article detail screens and the comment screen: shown
 * details, an ad played before the video, the pause ad, full screen, likes, column subscriptions,
 * sign-in prompts and posting comments. The open helper builds a detail screen the way the app
 * starts it, plays the web view's page-load callbacks between create and start, and waits for the
 * title. Tests that change the backend's video ad put it back in a finally block, because the
 * backend state is shared across tests. The 600 ms sleeps before taps, and before each test, keep
 * taps more than 500 ms apart so none is ignored.
 */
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
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm750.www.heima.activitys.ArticalDetailActivity;
import com.hm750.www.heima.activitys.CmmtActivity;
import com.hm750.www.heima.activitys.ColumnDetailActivity;
import com.hm750.www.heima.activitys.LoginActivity;
import com.hm750.www.heima.activitys.VedioDetailActivity;
import com.hm750.www.heima.views.EmojiEditTextViewWithClick;
import com.hm750.www.heima.views.MNViderPlayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, jobs 3-6: watching a video, reading an article, likes, column subscriptions, comments. */
public class ContentTest extends AppTestBase {

    /**
     * This runs before every test, so the first tap of a test is never too close to the previous
     * test's last tap.
     */
    @Before
    public void tapGuardPassed() throws InterruptedException {
        Thread.sleep(600);                          // the last test's last tap counts as more than 500 ms ago
    }

    /**
     * Video 4 shows its date, counts, column and category, then plays the ad and then the video
     * itself. A pause shows the pause ad, and full screen switches to landscape.
     */
    @Test
    public void videoShowsDetailsPlaysTheAdThenTheVideoAndGoesFullScreen() throws Exception {
        ActivityController<VedioDetailActivity> screen = open(VedioDetailActivity.class, "4");
        VedioDetailActivity a = screen.get();
        assertEquals("2016-05-07", text(a, "tv_time"));
        assertEquals("喜欢 ( 5 )", text(a, "tv_love_am"));
        assertEquals("评论 ( 0 )", text(a, "tv_cmmt_am"));
        assertEquals("浏览 ( 81 )", text(a, "tv_show_am"));
        assertEquals("匠人手记", text(a, "tv_classify_name"));
        assertEquals("订阅", text(a, "tv_classify_act"));
        assertEquals("手工", text(a, "tv_type"));
        // The page URL ends with the content type and id, here type=video&id=4.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.wv_avd)).getLastLoadedUrl().endsWith("type=video&id=4"));
        // related videos of the column, shown a second after the page has loaded
        idleUntil(() -> a.findViewById(R.id.rv_more_vedio).getVisibility() == View.VISIBLE, 5_000);
        assertNotNull(findByText(a, "铁匠铺"));

        // the ad plays first (no controls), then the video itself
        MNViderPlayer player = a.findViewById(R.id.mn_videoplayer);
        // Runs the main looper's pending tasks so the player starts, with the ad first.
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals("广告", text(a, "tv_title_mnvp"));
        // The control bar is hidden while the ad plays.
        assertEquals(View.GONE, a.findViewById(R.id.mmc_mnvp).getVisibility());
        // Moves the looper clock on 11 seconds, past the point where the player switches from the
        // ad to the video and shows its controls.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(player.isPlaying());
        assertEquals("竹编灯罩", text(a, "tv_title_mnvp"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mmc_mnvp).getVisibility());

        // pause from the controls: the pause ad shows over the video
        assertTrue(tap(a.findViewById(R.id.mediacontroller_play_pause)));
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_pause_ad_mnvp).getVisibility());

        // full screen: landscape without the bottom bar; Back returns to the page
        assertTrue(tap(a.findViewById(R.id.tv_full_mnvp)));
        assertTrue(player.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.rl_btm).getVisibility());
        // Back in full screen only leaves full screen; the screen itself is not finished.
        a.onBackPressed();
        assertFalse(player.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_btm).getVisibility());
        assertFalse(a.isFinishing());
        // Taking the screen to destroy lets the player release before the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void videoWithoutAnAdStartsAtOnce() throws Exception {
        // An empty ad name means no ad, so the video starts straight away. The finally block
        // restores "ad.mp4" for the tests that expect the ad.
        backend.state().setVideoAd("");
        try {
            VedioDetailActivity a = open(VedioDetailActivity.class, "5").get();
            shadowOf(getMainLooper()).idle();
            MNViderPlayer player = a.findViewById(R.id.mn_videoplayer);
            assertTrue(player.isPlaying());
            assertEquals("骑行环湖一日", text(a, "tv_title_mnvp"));
        } finally {
            backend.state().setVideoAd("ad.mp4");
        }
    }

    /**
     * Once the screen is destroyed, the current-time label no longer changes; the check is that no
     * tick reads the released player.
     */
    @Test
    public void videoControlsStopFollowingThePlayerOnceTheScreenCloses() throws Exception {
        backend.state().setVideoAd("");
        try {
            ActivityController<VedioDetailActivity> screen = open(VedioDetailActivity.class, "5");
            TextView time = screen.get().findViewById(R.id.mediacontroller_time_current);
            // Three seconds of looper time move the current time label to "0:03".
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("0:03", time.getText().toString());
            screen.pause().stop().destroy();
            // Two more seconds after destroy would have moved a still-running tick to "0:05".
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("0:03", time.getText().toString());   // no tick reads the released player
        } finally {
            backend.state().setVideoAd("ad.mp4");
        }
    }

    /**
     * Article 3 shows its details and loads its page, and the page's web client keeps live-room
     * links inside the app.
     */
    @Test
    public void articleShowsItsDetailsAndPage() throws Exception {
        ArticalDetailActivity a = open(ArticalDetailActivity.class, "3").get();
        assertEquals("2016-05-05", text(a, "tv_time"));
        assertEquals("喜欢 ( 41 )", text(a, "tv_love_am"));
        assertEquals("评论 ( 0 )", text(a, "tv_cmmt_am"));
        assertEquals("浏览 ( 561 )", text(a, "tv_show_am"));
        assertEquals("创业故事", text(a, "tv_classify_name"));
        assertEquals("订阅", text(a, "tv_classify_act"));
        assertEquals("商业", text(a, "tv_type"));
        WebView page = a.findViewById(R.id.wv_avd);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("type=article&id=3"));

        // a live-room link in the page without its room type is taken by the app, and the page stays
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.example/gotoAppLiveCtr?roomId=12"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void likingSubscribingAndOpeningTheColumnAskASignedOutUserToSignIn() throws Exception {
        // Both screens are opened before the loop, and each gets the same three taps.
        for (Activity a : new Activity[]{open(VedioDetailActivity.class, "8").get(),
                open(ArticalDetailActivity.class, "9").get()}) {
            String likes = text(a, "tv_love_am");
            for (String button : new String[]{"ll_love", "tv_classify_act", "ll_classify"}) {
                Thread.sleep(600);                  // taps 500 ms apart count
                assertTrue(tap(findById(a, button)));
                // nextStartedActivity takes the next intent the app started, so each tap has to
                // start exactly the login screen.
                assertEquals(LoginActivity.class.getName(), nextStartedActivity().intent.getComponent().getClassName());
            }
            // Because the signed-out taps changed nothing, the like count and the subscribe label
            // stay as they were.
            assertEquals(likes, text(a, "tv_love_am"));
            assertEquals("订阅", text(a, "tv_classify_act"));
        }
        // the category opens without signing in
        Thread.sleep(600);
        VedioDetailActivity video = open(VedioDetailActivity.class, "8").get();
        assertTrue(tap(findById(video, "tv_type")));
        Intent category = nextStartedActivity().intent;
        assertEquals(ColumnDetailActivity.class.getName(), category.getComponent().getClassName());
        // The category opens the column screen for column 2 with isCategory set, whether or not
        // the user is signed in.
        assertEquals(2, category.getIntExtra("column_id", 0));
        assertTrue(category.getBooleanExtra("isCategory", false));
    }

    /**
     * A signed-in like adds one to the count at once (30 to 31) and switches the icon to the
     * pressed image. A second tap changes nothing, and the column subscription toggles.
     */
    @Test
    public void signedInUserLikesAVideoAndSubscribesAndUnsubscribesItsColumn() throws Exception {
        // Each test signs in with its own number, so likes and subscriptions made in one test do
        // not change the counts another test expects.
        signIn("13900000001");
        VedioDetailActivity a = open(VedioDetailActivity.class, "2").get();
        assertEquals("喜欢 ( 30 )", text(a, "tv_love_am"));
        assertTrue(tap(findById(a, "ll_love")));
        assertEquals("喜欢 ( 31 )", text(a, "tv_love_am"));
        assertLiked(a);
        awaitToast("点赞成功");
        Thread.sleep(600);
        assertTrue(tap(findById(a, "ll_love")));    // a like is one-way
        assertEquals("喜欢 ( 31 )", text(a, "tv_love_am"));

        Thread.sleep(600);
        assertTrue(tap(findById(a, "tv_classify_act")));
        assertEquals("已订阅", text(a, "tv_classify_act"));
        awaitToast("订阅成功");

        // the backend keeps both: the screen opened again shows them
        a = open(VedioDetailActivity.class, "2").get();
        assertEquals("喜欢 ( 31 )", text(a, "tv_love_am"));
        assertLiked(a);
        assertEquals("已订阅", text(a, "tv_classify_act"));

        Thread.sleep(600);
        assertTrue(tap(findById(a, "tv_classify_act")));
        assertEquals("订阅", text(a, "tv_classify_act"));
        awaitToast("取消订阅成功");
        assertEquals("订阅", text(open(VedioDetailActivity.class, "2").get(), "tv_classify_act"));
    }

    @Test
    public void signedInUserLikesAnArticleAndSubscribesItsColumn() throws Exception {
        // The same steps on article 6: like and subscribe, then check both after reopening.
        signIn("13900000002");
        ArticalDetailActivity a = open(ArticalDetailActivity.class, "6").get();
        assertTrue(tap(findById(a, "ll_love")));
        assertEquals("喜欢 ( 15 )", text(a, "tv_love_am"));
        awaitToast("点赞成功");
        Thread.sleep(600);
        assertTrue(tap(findById(a, "tv_classify_act")));
        assertEquals("已订阅", text(a, "tv_classify_act"));
        awaitToast("订阅成功");

        a = open(ArticalDetailActivity.class, "6").get();
        assertEquals("喜欢 ( 15 )", text(a, "tv_love_am"));
        assertLiked(a);
        assertEquals("已订阅", text(a, "tv_classify_act"));
    }

    /**
     * Video 1 has two comments and one reply. A signed-out user sees the sign-in prompt instead of
     * the input box, and after signing in can post and see the list reload.
     */
    @Test
    public void commentsOfAVideoAreReadSignedOutAndPostedAfterSigningIn() throws Exception {
        VedioDetailActivity video = open(VedioDetailActivity.class, "1").get();
        assertEquals("评论 ( 2 )", text(video, "tv_cmmt_am"));
        assertTrue(tap(findById(video, "ll_cmmt")));
        Intent comments = nextStartedActivity().intent;
        // The comment screen is built from the intent the comment row started, which carries the
        // video's details.
        ActivityController<CmmtActivity> screen = Robolectric.buildActivity(CmmtActivity.class, comments).setup();
        CmmtActivity a = screen.get();
        idleUntil(() -> findByText(a, "榫卯太漂亮了") != null, 10_000);
        assertNotNull(findByText(a, "小周影像"));
        assertNotNull(findByText(a, "@小周影像: 谢谢喜欢"));   // a reply, newest first
        assertNotNull(findByText(a, "老李手作"));

        // signed out: the box is replaced by the sign-in prompt
        assertNull(findById(a, "et_btm"));
        Thread.sleep(600);
        assertTrue(tap(findById(a, "tv_login")));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().intent.getComponent().getClassName());

        // back from signing in: the box is there; send posts and the list reloads
        signIn("13900000003");
        // Pausing and resuming makes the screen check the sign-in again and show the input box.
        screen.pause().resume();
        assertTrue(type(a, "et_btm", "做工真细"));
        EditText box = (EditText) findById(a, "et_btm");
        // The keyboard's send action posts the box's text as a comment.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The box holds the same text until it is cleared, so the wait needs a view other than the
        // box showing it: the new comment's row.
        idleUntil(() -> findByText(a, "做工真细") != null && findByText(a, "做工真细") != box, 10_000);
        assertNotNull(findByText(a, "用户0003"));
        // A successful post empties the box.
        assertEquals("", box.getText().toString());

        // a box given a topic, then cleared as deleting a reply's "@name:" clears it
        ((EmojiEditTextViewWithClick) box).setMyText("手工", null, null, null, " 手工 好", null, null, null, null, false);
        box.setText("");
        assertEquals("", box.getText().toString());

        // Back while the box has the focus leaves the screen
        assertTrue(box.isFocused());
        // Back has to reach the activity as a down and an up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    /** The detail screen opened as the app opens it (the id under "vid"), with its details shown. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, String id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("from", "homeFragment").putExtra("vid", id);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        T a = controller.get();
        // the device's web view loads the content page (its client hears it finish)
        shadowOf((WebView) a.findViewById(R.id.wv_avd)).performSuccessfulPageLoadClientCallbacks();
        controller.start().postCreate(null).resume().visible();
        idleUntil(() -> !text(a, "tv_title").isEmpty(), 10_000);
        return controller;
    }

    private static void assertLiked(Activity a) {
        ImageView icon = a.findViewById(R.id.iv_love_am);
        // The like icon counts as liked only when its drawable was created from the pressed-like
        // resource.
        assertEquals(R.drawable.btn_like_pressed, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * The helper waits up to 10 s for the given text to be the latest toast, then resets the toast
     * shadow so a later call cannot match this toast again.
     */
    private static void awaitToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(lastToast()), 10_000);
        assertEquals(text, lastToast());
        ShadowToast.reset();
    }
}
