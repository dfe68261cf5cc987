package com.hm750.www.heima;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hm750.www.heima.models.LoginModel;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.DeviceUtils;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.util.WeixinShare;

import com.qw.soul.permission.c_2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared base of the app's tests and of the start (run/LaunchApp): a phone screen, the backend
 * replacement on 127.0.0.1 with the app pointed at it, the device's media files, and a finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public abstract class AppTestBase {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = BackendServer.start();
        System.setProperty("heima.api.base", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The device's media files: any data source the player is given plays for 10 s. */
    @Before
    public void mediaFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(10_000, 0));
    }

    /**
     * A freshly started phone: Robolectric makes a new Application (and fresh SharedPreferences) per
     * test but keeps static fields, so the singletons that hold the previous test's Context or
     * preferences start again (signed out, no consent, no picked address).
     */
    @Before
    public void freshDevice() throws Exception {
        reset(Class.forName("com.hm750.www.heima.util.PreferenceHelper"), "prefs");
        reset(WeixinShare.class, "instance");
        reset(c_2.class, "instance");
        reset(Glide.class, "glide");
        reset(Class.forName("com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper"), "wrapper");
    }

    private static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The backend offers the app's own version: no update dialog (a test of the update sets its own). */
    @Before
    public void appsOwnVersion() {
        int version = DeviceUtils.getVersionCode(RuntimeEnvironment.getApplication());
        backend.state().setVersionCode(version);
        backend.state().setMinVersionCode(version);
    }

    /** Polls the main looper until done (Volley and Glide post their replies to it). */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);                       // let the background thread finish and post
            shadowOf(getMainLooper()).idle();       // run what it posted
        }
    }

    /** Lets ms pass as on a phone: the main looper's clock follows the wall clock (delayed posts run). */
    public static void runFor(long ms) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (last < end) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** The latest activity the app asked to start (intent and request code), or null. */
    public static IntentForResult nextStartedActivity() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.getNextStartedActivity();               // Robolectric keeps two lists of the same starts
        return app.getNextStartedActivityForResult();
    }

    /**
     * The phone's permission dialog (the request the activity started) closes: the answer for each
     * permission asked, read from the device's permission state, goes back to the activity.
     */
    public static void closePermissionDialog(Activity activity, Intent request) {
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = activity.checkSelfPermission(asked[i]);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The dialogs showing over the activity (the one their context wraps), each once, the latest shown last. */
    public static List<Dialog> showingDialogs(Activity activity) {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing.remove(dialog);                 // Robolectric lists a dialog again each time it is shown
            showing.add(dialog);
        }
        showing.removeIf(dialog -> !dialog.isShowing() || activityOf(dialog.getContext()) != activity);
        return showing;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The window a finger reaches: a dialog's window is modal, so the latest showing dialog, else the activity. */
    public static View window(Activity activity) {
        List<Dialog> dialogs = showingDialogs(activity);
        return dialogs.isEmpty() ? activity.getWindow().getDecorView()
                : dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
    }

    /** The shown view with this id name (app's or android's), or null. */
    public static View findById(Activity activity, String idName) {
        Resources res = activity.getResources();
        int id = res.getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = res.getIdentifier(idName, "id", "android");
        }
        final int wanted = id;
        return id == 0 ? null : find(activity, v -> v.getId() == wanted);
    }

    /** The first shown view whose text equals the text, else the first whose text contains it, or null. */
    public static View findByText(Activity activity, String text) {
        View same = find(activity, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        return same != null ? same
                : find(activity, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /** The first shown match, one on the screen before one scrolled away. */
    private static View find(Activity activity, Predicate<View> match) {
        List<View> found = shown(window(activity), new ArrayList<>());
        found.removeIf(match.negate());
        for (View v : found) {
            if (v.getGlobalVisibleRect(new Rect())) {
                return v;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every view of the tree that is shown (itself and its parents VISIBLE), in drawing order. */
    public static List<View> shown(View root, List<View> into) {
        if (root.getVisibility() == View.VISIBLE) {
            into.add(root);
            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                for (int i = 0; i < group.getChildCount(); i++) {
                    shown(group.getChildAt(i), into);
                }
            }
        }
        return into;
    }

    /**
     * A finger on the view: the nearest clickable view under it takes the click; a list row gets
     * its AdapterView's item click. False when nothing under the finger reacts.
     */
    public static boolean tap(View view) {
        for (View v = view; v != null; ) {
            if (v.isClickable()) {
                return v.isEnabled() && v.performClick();
            }
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
            // a clickable sibling drawn beneath it under the finger takes it, as on a phone
            for (int i = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(v) - 1 : -1; i >= 0; i--) {
                View beneath = ((ViewGroup) parent).getChildAt(i);
                if (beneath.getVisibility() == View.VISIBLE && beneath.isClickable()
                        && new Rect(beneath.getLeft(), beneath.getTop(), beneath.getRight(), beneath.getBottom())
                        .contains((v.getLeft() + v.getRight()) / 2, (v.getTop() + v.getBottom()) / 2)) {
                    return beneath.isEnabled() && beneath.performClick();
                }
            }
            v = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    /**
     * A finger swipes up over the shown part of the view: down near its bottom, two thirds of its
     * height up in 120 ms, lifted (a fling follows; let time pass after it).
     */
    public static void swipeUp(Activity activity, View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.centerX();
        float y = shown.bottom - 40;
        float step = shown.height() * 2 / 3f / 12;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 130, MotionEvent.ACTION_UP, x, y - 12 * step, 0));
    }

    /** A finger pulls the list down from its top and lets go. */
    public static void pull(ListView list) {
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 700; y += 50) {
            list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** The text of the shown TextView with this id name, or null. */
    public static String text(Activity activity, String idName) {
        View v = findById(activity, idName);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The text of the latest toast, or null: the app's toast is a custom view, its text in the TextView it holds. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) {
            return text;
        }
        for (View v : shown(toast.getView(), new ArrayList<>())) {
            if (v instanceof TextView) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    /**
     * Signs in with the phone as the phone sign-in does after the SMS code: the backend's /userlogin,
     * then the session saved as the app saves it. Returns the user's guid.
     */
    public static String signIn(String phone) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("action", "phone");
        params.put("code", phone);
        params.put("weibo_token", "");
        LoginModel[] reply = new LoginModel[1];
        ApiRequests.userLogin("phoneLogin", params, response -> reply[0] = response, error -> { });
        idleUntil(() -> reply[0] != null, 10_000);
        assertEquals(0, reply[0].getRet());
        UserSession.setUserToken(reply[0].getToken());
        UserSession.saveLoginInfo(reply[0].getData());
        return reply[0].getData().getGuid();
    }

    /** Types the text into the shown text field with this id name; false when there is none. */
    public static boolean type(Activity activity, String idName, String text) {
        View field = findById(activity, idName);
        if (!(field instanceof TextView)) {
            return false;
        }
        field.requestFocus();
        ((TextView) field).setText(text);
        if (field instanceof EditText) {
            ((EditText) field).setSelection(text.length());
        }
        return true;
    }

    /** "id name: text" of the shown texts (hints of empty fields), the shown ImageViews with an id, and the pages of WebViews. */
    public static List<String> visibleTexts(View root) {
        List<String> lines = new ArrayList<>();
        for (View v : shown(root, new ArrayList<>())) {
            String shows = null;
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                shows = tv.getText().toString();
                if (shows.isEmpty()) {
                    shows = v instanceof EditText && tv.getHint() != null ? "(hint) " + tv.getHint() : null;
                }
                if (shows != null && v instanceof CompoundButton) {
                    shows += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
                }
            } else if (v instanceof WebView) {
                shows = "[web " + ((WebView) v).getUrl() + "]";
            } else if (v instanceof ImageView && v.getId() != View.NO_ID) {
                shows = ((ImageView) v).getDrawable() != null ? "[image]" : "[no image]";
            }
            if (shows != null) {
                lines.add(idName(v) + ": " + shows);
            }
        }
        return lines;
    }

    public static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "(no id)" : v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "(id " + v.getId() + ")";
        }
    }
}
