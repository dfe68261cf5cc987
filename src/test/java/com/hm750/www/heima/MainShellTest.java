/*
 * Robolectric tests that drive the app's launch flow, the main tab bar, the version-update dialog
 * and download service, deep-link routing through MainActivity's extras, and JPush receiver
 * broadcasts. Each test builds its activities or services with Robolectric controllers and
 * advances the main looper by hand, so timers and callbacks run only when the test idles it.
 * Shared state lives in the backend from AppTestBase and in UserSession, and tests set it before
 * building screens. The helpers at the end wrap routing, tab taps, fragment checks and broadcasts,
 * so each test reads as one user path.
 */
package com.hm750.www.heima;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.hm750.www.heima.activitys.ArticalDetailActivity;
import com.hm750.www.heima.activitys.CmmtActivity;
import com.hm750.www.heima.activitys.ColumnDetailActivity;
import com.hm750.www.heima.activitys.CrowdFundingDetailActivity;
import com.hm750.www.heima.activitys.LoginActivity;
import com.hm750.www.heima.activitys.MainActivity;
import com.hm750.www.heima.activitys.SplashActivity;
import com.hm750.www.heima.activitys.TestWebActivity;
import com.hm750.www.heima.activitys.VedioDetailActivity;
import com.hm750.www.heima.services.AppVersionUpdateService;
import com.hm750.www.heima.services.MyReceiver;
import com.hm750.www.heima.util.UserSession;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: launch, the main shell's tabs, the update check, deep links and push. */
public class MainShellTest extends AppTestBase {

    /**
     * Fragment tags in tab-bar order; assertShown pairs each index with the label id at the same
     * index, so the two arrays must stay in the same order.
     */
    private static final String[] TABS = {"homeFragment", "findFragment", "classifyFragment", "mineFragment"};

    /**
     * The Robolectric application, fetched again before each test; it is the context for built
     * intents, services, the package manager and the notification manager.
     */
    private Application app;

    @Before
    public void theApp() {
        app = RuntimeEnvironment.getApplication();
    }

    // ---- 1. launch ------------------------------------------------------------------------------

    @Test
    public void splashShowsTheAdStartsPushForAConsentedUserAndHandsThePushExtrasToMain() throws Exception {
        // The consent flag is stored before SplashActivity is built, so its startup takes the
        // consented path that starts JPush and Bugtags; the next test builds a splash without it
        // and finds no Bugtags log.
        BaseApplication.getDataManager().putValue("UserNewPStatus", true);   // agreed on an earlier run
        // The extras a notification puts on the splash; all three must reach MainActivity
        // unchanged.
        Intent fromPush = new Intent(app, SplashActivity.class)
                .putExtra("vid", "1").putExtra("type", "video").putExtra("from", "1");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, fromPush).setup();

        // The splash ad settings arrive from the backend asynchronously, so the test waits until
        // the session holds a background URL before checking either stored value.
        idleUntil(() -> !UserSession.getSplashAdBg().isEmpty(), 10_000);
        assertEquals(backend.baseUrl() + "/files/placeholder.png", UserSession.getSplashAdBg());
        assertEquals(backend.baseUrl() + "/files/page.html", UserSession.getSplashAdLink());
        assertTrue(logged("JPush", "init com.hm750.www.heima"));
        assertTrue(logged("Bugtags", "start com.hm750.www.heima"));
        // The looper has not yet reached the splash delay, so nothing has been started.
        assertNull(nextStartedActivity());

        // Idling three seconds of looper time lets the splash timer fire, which starts
        // MainActivity and finishes the splash.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = nextStartedActivity().intent;
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("vid"));
        assertEquals("video", main.getStringExtra("type"));
        assertEquals("1", main.getStringExtra("from"));
        // No ad was tapped, so no link extra is passed on.
        assertNull(main.getStringExtra("link"));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashAdTapHandsItsLinkOnAndASplashLeftByBackOpensNothing() throws Exception {
        // No consent flag is set in this test, so the splash stays on the path without push or
        // Bugtags.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(() -> !UserSession.getSplashAdLink().isEmpty(), 10_000);
        assertFalse(logged("Bugtags", "start"));                          // no consent: no push, no Bugtags

        // Tapping the ad starts MainActivity at once with the ad's link, without waiting for the
        // timer.
        assertTrue(tap(findById(splash.get(), "iv_splash_ad")));
        Intent main = nextStartedActivity().intent;
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "/files/page.html", main.getStringExtra("link"));
        assertTrue(splash.get().isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStartedActivity());                                 // the timer opens no second one

        // A second splash that the user backs out of and that is destroyed before its delay ends
        // must not start MainActivity when the looper later passes that time.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStartedActivity());
    }

    // ---- 2. the four tabs -----------------------------------------------------------------------

    @Test
    public void tabsSwitchFromHomeAndMineAsksForASignInWithoutAToken() throws Exception {
        // A fresh MainActivity with no token in UserSession, so Home is selected by default.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(main, "homeFragment");

        tapTab(main, "ll_find");
        assertShown(main, "findFragment");
        tapTab(main, "ll_classify");
        assertShown(main, "classifyFragment");

        tapTab(main, "ll_mine");                                           // signed out
        // Without a token the Mine tab starts LoginActivity with from set to main, and the
        // selection stays on the tab shown before, here classify.
        IntentForResult login = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("main", login.intent.getStringExtra("from"));
        assertShown(main, "classifyFragment");

        // Once both token and guid are set, the same tab tap shows the Mine fragment instead of
        // asking for a sign-in.
        UserSession.setUserToken("token-1");
        UserSession.setUserGuid("5f0c1e2a9b3d4c7e8a6f1b2c3d4e5f60");
        tapTab(main, "ll_mine");
        assertShown(main, "mineFragment");
    }

    @Test
    public void theCurrentTabIsKeptWhenMainIsRecreated() throws Exception {
        // recreate destroys the activity and rebuilds it from its saved state, as a configuration
        // change does; the find tab must still be shown afterwards rather than reset to Home.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tapTab(controller.get(), "ll_find");

        controller.recreate();
        assertShown(controller.get(), "findFragment");
    }

    // ---- 3. update check ------------------------------------------------------------------------

    @Test
    public void updateDialogDownloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
        // The backend reports version code 2 against the installed 1, so MainActivity's startup
        // check shows the update dialog.
        backend.state().setVersionCode(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !showingDialogs(main).isEmpty(), 10_000);
        Dialog dialog = showingDialogs(main).get(0);
        // The release notes served by the backend must be among the dialog's visible texts.
        assertTrue(texts(dialog).contains("(no id): 新版本：修复了已知问题，播放更流畅"));

        // For an optional update, tapping the update button dismisses the dialog and starts
        // AppVersionUpdateService; the test reuses that captured intent below.
        assertTrue(tap(findByText(main, "立即更新")));
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppVersionUpdateService.class.getName(), started.getComponent().getClassName());

        backend.state().breakNextDownload("update.apk");                  // the connection drops halfway:
        // Robolectric does not run started services by itself, so the test builds the service from
        // the captured intent and calls onStartCommand directly.
        AppVersionUpdateService broken = Robolectric.buildService(AppVersionUpdateService.class, started)
                .create().startCommand(0, 1).get();
        // After the broken download the service stops itself and launches no installer.
        idleUntil(() -> shadowOf(broken).isStoppedBySelf(), 10_000);
        assertTrue(shadowOf(broken).isStoppedBySelf());
        assertNull(nextStartedActivity());                                 // no half file to install; the next try downloads anew
        // A second service instance built from the same intent makes the retry, and this download
        // must complete.
        Robolectric.buildService(AppVersionUpdateService.class, started).create().startCommand(0, 1);
        IntentForResult[] install = new IntentForResult[1];
        // The one-element array lets the lambda store the intent it polls for, since a lambda can
        // only capture effectively final locals.
        idleUntil(() -> (install[0] = nextStartedActivity()) != null, 10_000);
        Intent installer = install[0].intent;
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        byte[] served;
        try (InputStream in = getClass().getResourceAsStream("/backend/update.apk")) {
            served = in.readAllBytes();
        }
        // The file the installer intent points at must equal the served APK byte for byte, so the
        // broken attempt left no content in it.
        assertArrayEquals(served, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void aForcedUpdateRefusesToCloseAndToasts() throws Exception {
        backend.state().setVersionCode(2);
        backend.state().setMinVersionCode(2);                              // the installed 1 must update
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !showingDialogs(main).isEmpty(), 10_000);
        Dialog dialog = showingDialogs(main).get(0);

        // The later button is refused: the dialog stays open and a toast says an update is
        // required.
        assertTrue(tap(findByText(main, "以后再说")));
        assertTrue(dialog.isShowing());
        assertEquals("App 需要更新", lastToast());

        // Clearing toasts first makes the next check prove that the back key produced its own
        // toast, not the earlier one.
        ShadowToast.reset();
        // Both halves of a back press are sent because a dialog acts on back at key-up; a forced
        // dialog must ignore back as well.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertEquals("App 需要更新", lastToast());

        // In forced mode the update button keeps the dialog open, shows a waiting toast and still
        // starts the download service.
        assertTrue(tap(findByText(main, "立即更新")));
        assertTrue(dialog.isShowing());
        assertEquals("App 正在更新中请稍等...", lastToast());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    // ---- 4. deep links --------------------------------------------------------------------------

    @Test
    public void deepLinksOpenTheWebPageTheDetailScreensAndTheComments() throws Exception {
        // A link extra routes to TestWebActivity with the address under URL; building that screen
        // then checks the page title shown and the address its WebView loaded.
        String page = backend.baseUrl() + "/files/page.html";
        Intent web = routed(new Intent().putExtra("link", page), TestWebActivity.class);
        assertEquals(page, web.getStringExtra("URL"));
        TestWebActivity webScreen = Robolectric.buildActivity(TestWebActivity.class, web).setup().get();
        assertEquals("示例应用", ((TextView) findById(webScreen, "tv_title")).getText().toString());
        assertEquals(page, shadowOf((WebView) webScreen.findViewById(R.id.wv_aps)).getLastLoadedUrl());

        // The type picks the detail screen and vid is passed through; a from of "1" opens the
        // comments screen for each of the three types instead, while a null or "0" from opens the
        // detail screen.
        assertEquals("1", routed(link("1", "video", null), VedioDetailActivity.class).getStringExtra("vid"));
        assertEquals("3", routed(link("3", "article", "0"), ArticalDetailActivity.class).getStringExtra("vid"));
        assertEquals("101", routed(link("101", "funding", null), CrowdFundingDetailActivity.class).getStringExtra("vid"));
        for (String type : new String[]{"video", "article", "funding"}) {
            Intent comments = routed(link("1", type, "1"), CmmtActivity.class);
            assertEquals("1", comments.getStringExtra("from"));
            assertEquals(type, comments.getStringExtra("type"));
            assertEquals("1", comments.getStringExtra("vid"));
        }
    }

    @Test
    public void aColumnDeepLinkOpensThatColumn() throws Exception {
        // getBooleanExtra defaults to true here, so the check also fails if the isCategory extra
        // is missing.
        Intent column = routed(link("2", "column", null), ColumnDetailActivity.class);
        assertFalse(column.getBooleanExtra("isCategory", true));
        Activity screen = Robolectric.buildActivity(ColumnDetailActivity.class, column).setup().get();
        // The column's title comes from the backend for id 2, so the test waits until the header
        // shows it.
        idleUntil(() -> "城市漫游".equals(text(screen, "tv_head_title")), 10_000);
        assertEquals("城市漫游", text(screen, "tv_head_title"));
    }

    // ---- 5. push --------------------------------------------------------------------------------

    @Test
    public void anOpenedNotificationRoutesDirectlyWhileMainLivesElseThroughTheSplash() throws Exception {
        // While this MainActivity is alive, an opened notification goes straight to its target
        // screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Posting one notification first lets the test check that opening a push clears the
        // notifications.
        notifyOnce();
        push("{\"type\":\"column\",\"id\":\"2\"}");
        Intent column = nextStartedActivity().intent;
        assertEquals(ColumnDetailActivity.class.getName(), column.getComponent().getClassName());
        // The id arrives as the string "2" in the JSON and is passed on as an int column_id extra.
        assertEquals(2, column.getIntExtra("column_id", 0));
        // The whole flag word is compared, so exactly these two flags must be set and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, column.getFlags());
        assertEquals(0, notifications().size());
        push("{}");                                                        // no type or id: opens nothing,
        assertNull(nextStartedActivity());                                 // not the column again
        // Malformed JSON must start nothing and must not throw out of the receiver.
        push("{\"type\":");
        assertNull(nextStartedActivity());

        main.pause().stop().destroy();                                     // the app has closed
        // With MainActivity destroyed, the push goes through SplashActivity, carrying id as vid
        // and iscomment as from, the same extras the first test shows the splash forwarding to
        // MainActivity.
        push("{\"type\":\"article\",\"id\":\"3\",\"iscomment\":\"1\"}");
        Intent splash = nextStartedActivity().intent;
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("3", splash.getStringExtra("vid"));
        assertEquals("article", splash.getStringExtra("type"));
        assertEquals("1", splash.getStringExtra("from"));
    }

    @Test
    public void registrationAndMessagesAreLoggedAndAConnectionBackClearsNotifications() throws Exception {
        // Registration-id and custom-message broadcasts are only checked through what they log.
        broadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
        assertTrue(logged("JPush", "接收Registration Id : reg-42"));
        broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "hello"));
        assertTrue(logged("JPush", "自定义消息: hello"));

        notifyOnce();
        // A lost connection, false, leaves the notification in place; a restored one, true, clears
        // them all.
        broadcast(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
        assertEquals(1, notifications().size());
        broadcast(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
        assertEquals(0, notifications().size());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The extras a push or the splash hands MainActivity. */
    private Intent link(String vid, String type, String from) {
        // A null from is still stored under its key with a null value, which routes like a from
        // that is not "1".
        return new Intent().putExtra("vid", vid).putExtra("type", type).putExtra("from", from);
    }

    /** Opens MainActivity with the extras and returns the screen its onResume starts (checked to be cls); once only. */
    private Intent routed(Intent extras, Class<? extends Activity> cls) {
        // The extras are copied onto an explicit MainActivity intent, so routing runs from the
        // launch intent during setup's onResume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtras(extras)).setup();
        // setup has already run onResume, so the routed screen is the next started activity.
        Intent started = nextStartedActivity().intent;
        assertEquals(cls.getName(), started.getComponent().getClassName());
        main.pause().resume();                                             // back from it: used up
        assertNull(nextStartedActivity());
        // The activity is torn down so routed can be called again with a fresh MainActivity each
        // time.
        main.pause().stop().destroy();
        return started;
    }

    /** The tab bar: a finger waits out isRapidClick's 500 ms between taps. */
    private static void tapTab(Activity main, String id) throws InterruptedException {
        runFor(510);
        assertTrue(tap(findById(main, id)));
        // Idling the looper lets the fragment transaction commit before assertShown reads
        // visibility.
        shadowOf(getMainLooper()).idle();
    }

    /** The tag's fragment is shown, the others hidden, and only its label is yellow. */
    private static void assertShown(Activity main, String shown) {
        int yellow = main.getResources().getColor(R.color.app_yellow_h);
        String[] labels = {"tv_home_am", "tv_find_am", "tv_classify_am", "tv_mine_am"};
        for (int i = 0; i < TABS.length; i++) {
            // Fragments are found by tag in the platform FragmentManager, so a tab never opened
            // has no fragment and counts as not shown.
            android.app.Fragment fragment = main.getFragmentManager().findFragmentByTag(TABS[i]);
            boolean selected = TABS[i].equals(shown);
            // The tag or label id is the assertion message, so a failure names the wrong tab.
            assertEquals(TABS[i], selected, fragment != null && fragment.isVisible());
            assertEquals(labels[i], selected, ((TextView) findById(main, labels[i])).getCurrentTextColor() == yellow);
        }
    }

    private void push(String extra) throws Exception {
        // EXTRA_EXTRA carries the JSON payload from which the receiver reads type, id and
        // iscomment.
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
    }

    /** What the push service broadcasts: the system hands it to a new instance of each receiver the manifest registers for it. */
    private void broadcast(Intent intent) throws Exception {
        // Setting the package limits queryBroadcastReceivers to this app's manifest receivers.
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The first match must be MyReceiver, so a manifest that no longer lists the action for it
        // fails here.
        assertEquals(MyReceiver.class.getName(), receivers.get(0).activityInfo.name);
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Work the receivers post to the main looper runs before the test checks the results.
        shadowOf(getMainLooper()).idle();
    }

    private void notifyOnce() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 on the push channel; a second notify with the same id replaces it
        // instead of adding one, so exactly one is present afterwards.
        manager.notify(1, new Notification.Builder(app, "push").setSmallIcon(R.drawable.jpush_notification_icon).build());
        assertEquals(1, notifications().size());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static boolean logged(String tag, String part) {
        // True when any message logged under the tag during this test contains the given part.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(part));
    }

    private static List<String> texts(Dialog dialog) {
        return visibleTexts(dialog.getWindow().getDecorView());
    }
}
