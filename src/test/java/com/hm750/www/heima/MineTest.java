/*
 * Robolectric tests for a signed-in user's Mine tab, the profile text editors, picking and
 * cropping an avatar, the settings screen and signing out, each driving real activities against
 * the test backend. Most tests sign in first, then tap MainActivity's tab bar or build a screen
 * directly, read the intent each tap starts and build the next screen from that intent to follow
 * the flow. Helpers call ApiRequests directly to seed subscriptions or to read the stored profile,
 * and cropAfterDrag scripts touch events on the crop view so the cropped size can be checked. The
 * @Before marks consent as given, so push-related paths run.
 */
package com.hm750.www.heima;

import static com.hm750.www.heima.UserTest.logged;
import static com.hm750.www.heima.UserTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hm750.www.heima.activitys.CreateCrowdfundingActivity;
import com.hm750.www.heima.activitys.EditMineInfoActivity;
import com.hm750.www.heima.activitys.EditTxtInfoActivity;
import com.hm750.www.heima.activitys.MainActivity;
import com.hm750.www.heima.activitys.MineOrderActivity;
import com.hm750.www.heima.activitys.MineProjectActivity;
import com.hm750.www.heima.activitys.MoreVedioActivity;
import com.hm750.www.heima.activitys.MySubscriberActivity;
import com.hm750.www.heima.activitys.SettingActivity;
import com.hm750.www.heima.activitys.TailorPictureActivity;
import com.hm750.www.heima.activitys.TestWebActivity;
import com.hm750.www.heima.models.LoginModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.PhotoSelectDialog;
import com.hm750.www.heima.views.ZoomImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The Mine tab, profile editing (name, description, avatar) and settings, for a signed-in user. */
public class MineTest extends AppTestBase {

    @Before
    public void consentedEarlier() {
        // consented on an earlier run: push is running
        UserSession.setUserPStatus(true);
        UserSession.setUserNewPStatus(true);
    }

    @Test
    public void mineTabShowsTheProfileAndUpdatesBadgeAndOpensItsRows() throws Exception {
        // signIn returns the user's guid, which the subscription call below needs.
        String guid = signIn("13800000001");
        subscribe(guid, 1);     // column 1 has 7 items this user has not seen
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(findById(main, "ll_mine"));

        TextView badge = (TextView) findById(main, "tv_subscriber_num");
        // The badge is read only after it becomes visible, since its count arrives from an
        // asynchronous request.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE, 5000);
        assertEquals("7", badge.getText().toString());
        assertEquals("老李手作", ((TextView) findById(main, "tv_user_name")).getText().toString());
        assertEquals("木工十年", ((TextView) findById(main, "tv_user_desc")).getText().toString());
        ImageView avatar = (ImageView) findById(main, "iv_user_icon");
        // The avatar is loaded by Glide, so the test waits until isLoaded sees the fetched picture
        // rather than the placeholder, including during a crossfade.
        idleUntil(() -> isLoaded(avatar.getDrawable()), 5000);
        assertTrue(String.valueOf(avatar.getDrawable()), isLoaded(avatar.getDrawable()));

        // Drains any activity started so far, so assertOpens sees only the one each row starts.
        nextStartedActivity();
        assertOpens(main, "rl_my_order", MineOrderActivity.class);
        assertOpens(main, "rl_my_subscriber", MySubscriberActivity.class);
        // Collections open the video list with UserType 2; the default 0 makes a missing extra
        // fail.
        assertEquals(2, assertOpens(main, "rl_my_collect", MoreVedioActivity.class).getIntExtra("UserType", 0));
        assertOpens(main, "rl_project", MineProjectActivity.class);
        assertOpens(main, "rl_become_sponsor", CreateCrowdfundingActivity.class);
        assertOpens(main, "rl_setting", SettingActivity.class);
        assertOpens(main, "iv_user_icon", EditMineInfoActivity.class);
    }

    @Test
    public void editNameAndDescription() throws Exception {
        signIn("13700000001");
        // The profile screen is built with from set to mineF, as the Mine tab launches it.
        ActivityController<EditMineInfoActivity> screen = openEditMineInfo();
        Activity mine = screen.get();
        // A new account has a generated name and an empty description.
        assertEquals("用户0001", text(mine, "tv_name"));
        assertEquals("", text(mine, "tv_desc"));

        press(findById(mine, "rl_name"));
        // openEditTxt builds the editor from the intent the row just started and checks that it is
        // the name variant.
        Activity name = openEditTxt(true);
        assertEquals("用户0001", text(name, "et_name"));
        type(name, "et_name", "木头先生");
        press(findById(name, "iv_next"));
        // The editor finishes only after the save, which is asynchronous, so the test waits for
        // it.
        idleUntil(name::isFinishing, 5000);
        assertTrue(name.isFinishing());
        // Pausing and resuming the profile screen runs its onResume, which shows the saved name.
        screen.pause().resume();
        assertEquals("木头先生", text(mine, "tv_name"));

        press(findById(mine, "rl_desc"));
        Activity desc = openEditTxt(false);
        // The counter shows characters left of the 23 allowed: 23 for an empty description, then
        // 23 − 5 = 18 after the five-character text.
        assertEquals("23", text(desc, "tv_desc_count"));
        type(desc, "et_dsc", "周末做木工");
        assertEquals("18", text(desc, "tv_desc_count"));
        press(findById(desc, "iv_next"));
        idleUntil(desc::isFinishing, 5000);
        screen.pause().resume();
        assertEquals("周末做木工", text(mine, "tv_desc"));

        // the backend keeps both, and a reopened description shows what is left of the 23
        assertEquals("木头先生", profile(UserSession.getUserGuid()).getData().getUsername());
        assertEquals("周末做木工", profile(UserSession.getUserGuid()).getData().getDescription());
        press(findById(mine, "rl_desc"));
        // Reopened, the counter starts from the stored five characters, so 18 rather than 23.
        assertEquals("18", text(openEditTxt(false), "tv_desc_count"));
    }

    @Test
    public void editTextChecksItsInput() throws Exception {
        signIn("13700000002");
        // Built directly with from set to mineF and isEditName true, without going through the
        // profile screen.
        Activity name = Robolectric.buildActivity(EditTxtInfoActivity.class,
                new Intent().putExtra("from", "mineF").putExtra("isEditName", true)).setup().get();
        // An empty name is refused with a toast before any request is made.
        type(name, "et_name", "");
        press(findById(name, "iv_next"));
        assertEquals("昵称不能为空", lastToast());
        // Nine characters are over the eight-character name limit.
        type(name, "et_name", "一二三四五六七八九");
        press(findById(name, "iv_next"));
        assertEquals("昵称不能超过8个字", lastToast());
        assertFalse(name.isFinishing());

        Activity desc = Robolectric.buildActivity(EditTxtInfoActivity.class,
                new Intent().putExtra("from", "mineF").putExtra("isEditName", false)).setup().get();
        press(findById(desc, "iv_next"));
        assertEquals("简介不能为空", lastToast());
        // Twenty-four characters, 10 + 10 + 4, are one over the 23-character limit.
        type(desc, "et_dsc", "一二三四五六七八九十一二三四五六七八九十一二三四");
        press(findById(desc, "iv_next"));
        assertEquals("简介不能超过23个字", lastToast());
        assertFalse(desc.isFinishing());
        // None of the refused inputs reached the backend: the stored name is still the generated
        // one.
        assertEquals("用户0002", profile(UserSession.getUserGuid()).getData().getUsername());

        // the backend refuses an unknown user: its message shows and the screen stays
        UserSession.setUserGuid("nobody");
        // A valid description passes the local checks, so the request goes out with the unknown
        // guid.
        type(desc, "et_dsc", "简介");
        press(findById(desc, "iv_next"));
        idleUntil(() -> "用户不存在".equals(lastToast()), 5000);
        assertEquals("用户不存在", lastToast());
        assertFalse(desc.isFinishing());
    }

    @Test
    public void avatarIsPickedFromTheAlbumCroppedAndShown() throws Exception {
        signIn("13700000003");
        ActivityController<EditMineInfoActivity> screen = openEditMineInfo();
        Activity mine = screen.get();
        // Drains earlier starts so the next one read is the picker's intent.
        nextStartedActivity();

        // The avatar row opens a PhotoSelectDialog; its album option dismisses it and starts an
        // ACTION_PICK.
        press(findById(mine, "rl_avatar"));
        assertEquals(1, showingDialogs(mine).size());
        Dialog select = showingDialogs(mine).get(0);
        assertTrue(select instanceof PhotoSelectDialog);
        press(findById(mine, "tv_ablum_ds"));
        assertFalse(select.isShowing());
        IntentForResult pick = nextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the gallery hands back a 300x200 picture
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The gallery picture is real PNG bytes registered with the shadow content resolver, so
        // the activity can decode it from the returned URI.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(mine.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // receiveResult delivers the pick to onActivityResult as a gallery app would.
        shadowOf(mine).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        IntentForResult crop = nextStartedActivity();
        assertEquals(TailorPictureActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The picked picture is written to a local file, and its path goes to the crop screen as
        // picUrl.
        assertTrue(new File(crop.intent.getStringExtra("picUrl")).isFile());
        // The profile screen is paused while the crop screen is in front of it.
        screen.pause();
        Activity tailor = Robolectric.buildActivity(TailorPictureActivity.class, crop.intent).setup().get();
        // Drawing lays the crop view out with real sizes, which the crop result depends on.
        draw(tailor);
        press(findById(tailor, "iv_next"));
        idleUntil(tailor::isFinishing, 5000);
        // The crop screen reports success with result code 200, not RESULT_OK, and puts the
        // cropped file's path in its result intent.
        assertEquals(200, shadowOf(tailor).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(tailor).getResultIntent().getStringExtra(""));
        assertNotNull(cropped);

        // Handing the crop result back to the profile screen and resuming it puts the cropped
        // bitmap in the avatar view.
        shadowOf(mine).receiveResult(crop.intent, 200, shadowOf(tailor).getResultIntent());
        screen.resume();
        Drawable shown = ((ImageView) findById(mine, "iv_avatar")).getDrawable();
        assertTrue(shown instanceof BitmapDrawable);
        // sameAs compares size and pixels, so the shown avatar must be exactly the cropped file.
        assertTrue(cropped.sameAs(((BitmapDrawable) shown).getBitmap()));
    }

    @Test
    public void avatarCropKeepsWhatStillShowsAfterThePictureIsMoved() throws Exception {
        // the 300x200 picture, centred, moved right by 300 of the frame's 540: 120 columns still show
        Bitmap cropped = cropAfterDrag(null);
        // Centred in the 540 frame, the 300-wide picture spans 120 to 420; moved right by 300 it
        // spans 420 to 720, so 540 − 420 = 120 columns are still inside.
        assertEquals(120, cropped.getWidth());
        assertEquals(120, cropped.getHeight());     // a portrait result is cut square
        // a wide picture set after it fills the width (540x200); moved right, 240 columns show
        cropped = cropAfterDrag(Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888));
        // The 1080x400 picture is halved to fill the 540 width, giving 200 rows; after a 300 px
        // move, 540 − 300 = 240 columns remain in the frame.
        assertEquals(240, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    @Test
    public void settingsShowCacheAndVersionClearTheCacheAndOpenThePages() throws Exception {
        signIn("13800000002");
        // A 1536-byte file in Glide's photo cache makes the settings screen report 1536 / 1024 =
        // 1.50KB.
        File cacheDir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "picture.0"))) {
            out.write(new byte[1536]);
        }
        Activity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("from", "mineF")).setup().get();
        assertEquals("1.0", text(settings, "tv_app_version"));
        assertEquals("1.50KB", text(settings, "tv_glide_cache"));

        // Clearing the cache is asynchronous; once the label reaches 0B, no dialog may be left
        // showing.
        press(findById(settings, "rl_clear_cache"));
        idleUntil(() -> "0B".equals(text(settings, "tv_glide_cache")), 5000);
        assertEquals("0B", text(settings, "tv_glide_cache"));
        assertTrue(showingDialogs(settings).isEmpty());

        // Drains earlier starts so each assertOpens below reads only its own row's intent.
        nextStartedActivity();
        // Each page row opens TestWebActivity with its address in the URL extra.
        Intent about = assertOpens(settings, "rl_about", TestWebActivity.class);
        assertEquals("https://h5.videosite.example/aboutus.php", about.getStringExtra("URL"));
        assertEquals("https://h5.videosite.example/userterm.php",
                assertOpens(settings, "rl_userprotocal", TestWebActivity.class).getStringExtra("URL"));
        assertEquals("http://app.videosite.example",
                assertOpens(settings, "rl_userprivate", TestWebActivity.class).getStringExtra("URL"));
        assertEquals("https://h5.videosite.example/service.php",
                assertOpens(settings, "rl_lineus", TestWebActivity.class).getStringExtra("URL"));
        // Building the about page from that intent checks that its WebView really loads the
        // address.
        Activity page = Robolectric.buildActivity(TestWebActivity.class, about).setup().get();
        WebView web = (WebView) findById(page, "wv_aps");
        assertEquals("https://h5.videosite.example/aboutus.php", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsSwitchShowsItsHalvesAndSlidesWhenTapped() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The clock is advanced 600 ms before the switch is measured and tapped.
        runFor(600);
        ViewGroup wifi = (ViewGroup) findById(settings, "switch_wifi");
        // The switch's second half must have been laid out with a nonzero width, and the switch
        // must handle a tap.
        assertTrue(wifi.getChildAt(1).getWidth() > 0);
        assertTrue(tap(wifi));
    }

    @Test
    public void signOutClearsAliasAndSessionAndTheNextUserSeesOnlyTheirOwnProfile() throws Exception {
        // The profile behind this number has a name and a description, which the test then looks
        // for on the Mine tab.
        signIn("13800000002");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        press(findById(main.get(), "ll_mine"));
        idleUntil(() -> findByText(main.get(), "独立纪录片作者") != null, 5000);
        assertNotNull(findByText(main.get(), "小周影像"));

        // Drains earlier starts so the next one read is the settings screen's intent.
        nextStartedActivity();
        press(findById(main.get(), "rl_setting"));
        IntentForResult toSettings = nextStartedActivity();
        // Main is paused while settings is in front, as it is behind any started activity.
        main.pause();
        Activity settings = Robolectric.buildActivity(SettingActivity.class, toSettings.intent).setup().get();
        press(findById(settings, "tv_exit_app"));
        // Sign-out sets an empty JPush alias, and the test waits for that log line before checking
        // the session fields.
        idleUntil(() -> logged("JPush", "alias \"\""), 2000);

        assertTrue(settings.isFinishing());
        assertTrue(logged("JPush", "alias \"\""));
        assertEquals("", UserSession.getUserToken());
        assertEquals("", UserSession.getUserGuid());
        main.resume();                               // back on the Home tab
        // After resuming, the previous profile text is gone and Home's label is yellow again.
        assertNull(findByText(main.get(), "小周影像"));
        assertEquals(main.get().getResources().getColor(R.color.app_yellow_h),
                ((TextView) findById(main.get(), "tv_home_am")).getCurrentTextColor());

        // another user signs in: the Mine tab shows their profile, not the last user's description
        main.pause();
        signIn("13700000004");
        // The new user's description is empty, so any text left from the previous user fails the
        // check below.
        main.resume();
        press(findById(main.get(), "ll_mine"));
        assertEquals("用户0004", text(main.get(), "tv_user_name"));
        assertEquals("", text(main.get(), "tv_user_desc"));
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static void subscribe(String guid, int column) throws InterruptedException {
        // The column number is sent as a string parameter alongside the user's guid.
        Map<String, String> params = new HashMap<>();
        params.put("userid", guid);
        params.put("column", "" + column);
        AtomicReference<NetBean> reply = new AtomicReference<>();
        // Errors are dropped, so a failed call shows up as reply staying null.
        ApiRequests.changeSubscription("test", true, params, reply::set, error -> { });
        idleUntil(() -> reply.get() != null, 5000);
        assertEquals(0, reply.get().getRet());
    }

    private static LoginModel profile(String guid) throws InterruptedException {
        AtomicReference<LoginModel> reply = new AtomicReference<>();
        // Reads the stored profile straight from the backend, whatever any screen shows.
        ApiRequests.getProfile("test", guid, reply::set, error -> { });
        idleUntil(() -> reply.get() != null, 5000);
        return reply.get();
    }

    private static ActivityController<EditMineInfoActivity> openEditMineInfo() {
        return Robolectric.buildActivity(EditMineInfoActivity.class, new Intent().putExtra("from", "mineF")).setup();
    }

    /** The text screen the profile screen just started. */
    private static Activity openEditTxt(boolean isEditName) {
        IntentForResult started = nextStartedActivity();
        assertEquals(EditTxtInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(isEditName, started.intent.getBooleanExtra("isEditName", !isEditName));
        return Robolectric.buildActivity(EditTxtInfoActivity.class, started.intent).setup().get();
    }

    /** Taps the view and checks the screen it starts; returns the intent. */
    private static Intent assertOpens(Activity activity, String idName, Class<? extends Activity> screen)
            throws InterruptedException {
        press(findById(activity, idName));
        IntentForResult started = nextStartedActivity();
        // The message names the id, so a failure shows which row started nothing.
        assertNotNull(idName + " starts nothing", started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Glide put a picture in (not its placeholder). */
    private static boolean isLoaded(Drawable drawable) {
        if (drawable instanceof TransitionDrawable) {   // crossfading from the placeholder
            // Layer 1 of the transition is the picture fading in.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // Glide wraps fetched pictures in its own drawable classes, so the package name tells them
        // apart from the placeholder.
        return drawable != null && drawable.getClass().getName().startsWith("com.bumptech.glide");
    }

    /**
     * The crop screen with a 300x200 picture (then the given one, if any), a finger moving it right
     * by 300 px, and the tick: the picture it hands back.
     */
    private static Bitmap cropAfterDrag(Bitmap replaced) throws Exception {
        openEditMineInfo();                         // the crop is opened from the profile screen
        // A 300x200 PNG written to the cache directory is the picture the crop screen opens.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity tailor = Robolectric.buildActivity(TailorPictureActivity.class,
                new Intent().putExtra("picUrl", file.getPath())).setup().get();
        // Drawing first sizes the view, so the picture is centred before any touch.
        draw(tailor);
        ZoomImageView zoom = (ZoomImageView) findById(tailor, "ziv_ape");
        if (replaced != null) {
            // A bitmap set after the first draw must be fitted again, hence the second draw.
            zoom.setImageBitmap(replaced);
            draw(tailor);
        }
        // One gesture with one down time: a down and a move at x=100 set the start, a move to
        // x=400 drags 300 px to the right, and the up ends there.
        long t = SystemClock.uptimeMillis();
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
        // Drawing before the finger lifts matches a frame shown during the drag.
        draw(tailor);
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 400, 300, 0));
        press(findById(tailor, "iv_next"));
        idleUntil(tailor::isFinishing, 5000);
        assertEquals(200, shadowOf(tailor).getResultCode());
        // Decodes the cropped file whose path the result intent carries.
        return BitmapFactory.decodeFile(shadowOf(tailor).getResultIntent().getStringExtra(""));
    }

    /** The screen draws itself, as a phone's display does. */
    private static void draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The canvas bitmap takes the decor view's laid-out size; createBitmap refuses a zero
        // size, so the activity must already be laid out.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
