package com.hm750.www.heima.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.hm750.www.heima.AppTestBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start (run by StartApp; not a test, its name matches no surefire pattern; runner, phone
 * screen, backend and media files come from AppTestBase). Launches the manifest's MAIN/LAUNCHER
 * activity as a phone would, then plays the steps of -Dsteps one at a time, separated by ';':
 * <pre>
 *   tap:&lt;id name or shown text&gt;   type:&lt;id name&gt;=&lt;text&gt;   ime:&lt;id name&gt;   swipe:&lt;id name&gt;
 *   back   wait:&lt;ms&gt;   push:&lt;json extras&gt;   service   allow   deny   open:&lt;activity class&gt;
 *   pick:&lt;image file&gt;
 * </pre>
 * After the launch and each step it prints the device log (info and up), a new toast, the resumed
 * activity with its shown texts, the showing dialogs, and writes target/start/step-&lt;n&gt;.png.
 */
@Config(shadows = LaunchApp.LoadingWebView.class)
public class LaunchApp extends AppTestBase {

    /** The phone's WebView finishes each page it loads (page started, progress, page finished). */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        public LoadingWebView() {
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    private static final long LAUNCH_MS = 2000;
    private static final long STEP_MS = 1000;
    /** Device log lines of the platform itself, left out of the printed log. */
    private static final List<String> PLATFORM_TAGS = Arrays.asList("SystemFonts", "OverlayConfig", "WindowOnBackDispatcher");

    /** A running activity and how it was started. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** The task's activities, top first. */
    private final Deque<Screen> stack = new ArrayDeque<>();
    private Application app;
    private int toastsSeen;
    private int logSeen;
    /** The phone's permission dialog in front of the top screen (allow / deny answer it), or null. */
    private Screen asking;
    /** The permissions the app asked for last. */
    private String[] lastAsked;
    /** Another app in front of the app's screens (back returns), and how it was started; or null. */
    private Screen otherApp;
    /** The pictures the gallery has handed back. */
    private int picked;

    /** The start shows the backend as seeded: it offers a newer version than the app's, so the update dialog shows. */
    @Override
    public void appsOwnVersion() {
    }

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File shots = new File("target/start");
        shots.mkdirs();
        for (File old : shots.listFiles((dir, name) -> name.startsWith("step-"))) {
            old.delete();
        }
        // the phone has QQ installed, as it has WeChat and Weibo
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("The manifest declares no MAIN/LAUNCHER activity yet: launching MainActivity");
            launch = new Intent().setClassName(app, app.getPackageName() + ".activitys.MainActivity");
        }
        System.out.println("Launching " + launch.getComponent().getClassName() + " against " + backend.baseUrl());
        open(launch, -1, null);
        settle(LAUNCH_MS);
        show(0);
        int n = 0;
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                System.out.println();
                System.out.println("== step " + (++n) + ": " + step);
                play(step);
                settle(STEP_MS);
                show(n);
            }
        }
    }

    /** The last number the device log ended a line with under the tag, as a user reads it off the phone. */
    private static String lastLoggedNumber(String tag) {
        String found = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(item.msg);
            if (tag.equals(item.tag) && m.find()) {
                found = m.group(1);
            }
        }
        return found;
    }

    private void play(String step) throws Exception {
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        Activity top = stack.isEmpty() ? null : stack.peek().activity();
        if (top == null && (kind.equals("tap") || kind.equals("type") || kind.equals("back")
                || kind.equals("swipe") || kind.equals("ime"))) {
            System.out.println("No activity is showing.");
            return;
        }
        if ((asking != null || otherApp != null) && (kind.equals("tap") || kind.equals("type")
                || kind.equals("swipe") || kind.equals("ime"))) {
            System.out.println(asking != null ? "The permission dialog is in front: allow or deny."
                    : "Another app is in front: back returns to the app.");
            return;
        }
        switch (kind) {
            case "tap": {
                View view = findById(top, arg);
                if (view == null) {
                    view = findByText(top, arg);
                }
                if (view == null) {
                    System.out.println("Nothing shown has the id or text: " + arg);
                } else if (!tap(view)) {
                    System.out.println("Nothing reacts to a tap on " + idName(view));
                }
                break;
            }
            case "type": {
                int eq = arg.indexOf('=');
                String text = eq < 0 ? "" : arg.substring(eq + 1);
                if (text.startsWith("@log:")) {
                    text = lastLoggedNumber(text.substring(5));
                }
                if (eq < 0 || !type(top, arg.substring(0, eq), text)) {
                    System.out.println("No shown text field with the id: " + (eq < 0 ? arg : arg.substring(0, eq)));
                }
                break;
            }
            case "swipe": {
                View view = findById(top, arg);
                if (view == null) {
                    System.out.println("Nothing shown has the id: " + arg);
                } else {
                    swipeUp(top, view);
                }
                break;
            }
            case "ime": {
                View field = findById(top, arg);
                if (!(field instanceof TextView)) {
                    System.out.println("No shown text field with the id: " + arg);
                } else {
                    // the keyboard's action key (search, send, ...) that the field's imeOptions name
                    ((TextView) field).onEditorAction(((TextView) field).getImeOptions() & EditorInfo.IME_MASK_ACTION);
                }
                break;
            }
            case "back": {
                if (asking != null) {
                    answerPermissions(false);         // back closes the permission dialog, refused
                } else if (otherApp != null) {
                    leaveOtherApp(Activity.RESULT_CANCELED, null);
                } else {
                    // the phone's back key, down and up, to the window in front
                    window(top).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window(top).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "allow":
            case "deny":
                if (asking == null && (otherApp == null || lastAsked == null)) {
                    System.out.println("No permission dialog or settings page is showing.");
                } else {
                    // on the settings page allow switches on the permissions the app asked for
                    if (kind.equals("allow")) {
                        shadowOf(app).grantPermissions(lastAsked);
                        if (asking == null) {
                            System.out.println("Switched on: " + String.join(", ", lastAsked));
                        }
                    }
                    if (asking != null) {
                        answerPermissions(kind.equals("allow"));
                    }
                }
                break;
            case "open": {
                // as `am start` does: a declared activity of the app
                Intent intent = new Intent().setClassName(app, app.getPackageName() + "." + arg);
                if (app.getPackageManager().resolveActivity(intent, 0) == null) {
                    System.out.println("The manifest declares no activity " + arg);
                } else {
                    open(intent, -1, null);
                }
                break;
            }
            case "pick": {
                // the gallery, or the camera given no output file, that the app asked for a picture hands it back
                String action = otherApp == null || otherApp.requestCode < 0 || otherApp.caller == null ? null
                        : otherApp.intent.getAction();
                boolean gallery = Intent.ACTION_PICK.equals(action);
                boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                        && !otherApp.intent.hasExtra(MediaStore.EXTRA_OUTPUT);
                Bitmap picture = BitmapFactory.decodeFile(arg);
                if (!gallery && !camera) {
                    System.out.println("No app in front asks for a picture.");
                } else if (picture == null) {
                    System.out.println("Not a picture that can be read: " + arg);
                } else if (gallery) {
                    Uri uri = Uri.parse("content://media/external/images/media/" + (++picked));
                    shadowOf(otherApp.caller.getContentResolver()).registerInputStream(uri, new FileInputStream(arg));
                    leaveOtherApp(Activity.RESULT_OK, new Intent().setData(uri));
                } else {
                    leaveOtherApp(Activity.RESULT_OK, new Intent().putExtra("data", picture));
                }
                break;
            }
            case "wait":
                runFor(Long.parseLong(arg.trim()));
                break;
            case "push": {
                // what the push service broadcasts to the app when its notification is tapped
                Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName());
                push.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject(arg).toString());
                // the system hands it to a new instance of each receiver the manifest registers for it
                List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
                if (receivers.isEmpty()) {
                    System.out.println("No receiver in the manifest takes " + push.getAction());
                }
                for (ResolveInfo receiver : receivers) {
                    ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, push);
                }
                break;
            }
            case "service": {
                Intent started = shadowOf(app).getNextStartedService();
                if (started == null) {
                    System.out.println("The app has started no service.");
                } else {
                    System.out.println("Running " + started.getComponent().getClassName());
                    Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(cls, started).create().startCommand(0, 1);
                }
                break;
            }
            default:
                System.out.println("Unknown step: " + step);
        }
    }

    /** The permission dialog closes: the screen hears the answer and comes back. */
    private void answerPermissions(boolean allowed) {
        System.out.println((allowed ? "Allowed: " : "Denied: ") + String.join(", ", lastAsked));
        closePermissionDialog(asking.caller, asking.intent);
        asking = null;
        stack.peek().controller.resume();
    }

    /** Another app closes: the app's screen in front comes back and hears the result it asked for. */
    private void leaveOtherApp(int resultCode, Intent data) {
        Screen left = otherApp;
        otherApp = null;
        Screen back = stack.peek();
        back.controller.restart();
        if (left.requestCode >= 0 && left.caller != null) {
            shadowOf(left.caller).receiveResult(left.intent, resultCode, data);
        }
        back.controller.resume();
    }

    /** Lets time pass and follows the activities the app starts and finishes, as the system does. */
    private void settle(long ms) throws InterruptedException {
        runFor(ms);
        for (int round = 0; round < 5 && follow(); round++) {
            runFor(ms);
        }
    }

    private boolean follow() {
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult next; (next = nextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (IntentForResult s : started) {
            open(s.intent, s.requestCode, stack.isEmpty() ? null : stack.peek().activity());
        }
        List<Screen> finishing = new ArrayList<>();
        for (Screen s : stack) {
            if (s.activity().isFinishing()) {
                finishing.add(0, s);                // bottom first: the top one comes back to a live one
            }
        }
        for (Screen s : finishing) {
            close(s);
        }
        return !started.isEmpty() || !finishing.isEmpty();
    }

    /** Starts the activity on top: the one below pauses, the new one comes up, the one below stops. */
    private void open(Intent intent, int requestCode, Activity caller) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && asking == null && otherApp == null) {
            // the phone's permission dialog comes up over the screen, which pauses under it
            asking = new Screen(null, intent, requestCode, caller);
            lastAsked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            stack.peek().controller.pause();
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info != null && app.getPackageName().equals(info.activityInfo.packageName) ? info.activityInfo.name : null;
        }
        if (name == null) {
            System.out.println("The app asked for another app: " + intent);
            Screen front = stack.peek();
            if (otherApp == null && asking == null && front != null) {
                // it covers the app's screen in front, which pauses and stops until back returns
                otherApp = new Screen(null, intent, requestCode, caller);
                front.controller.pause();
                front.controller.stop();
            }
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("No activity class " + name + " on the class path");
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // the running instance and the activities above it go
            List<Screen> above = new ArrayList<>();
            for (Screen s : stack) {
                above.add(s);
                if (s.activity().getClass() == cls) {
                    above.forEach(a -> a.activity().finish());
                    break;
                }
            }
        }
        Screen below = stack.peek();
        // under a permission dialog it is already paused, under another app stopped too (a new screen closes them)
        boolean paused = asking != null || otherApp != null;
        boolean stopped = otherApp != null;
        asking = null;
        otherApp = null;
        if (below != null && !paused) {
            below.controller.pause();
        }
        stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode, caller));
        if (below != null && !stopped) {
            below.controller.stop();
        }
    }

    /** A finished activity goes; when it was on top, the one below comes back with its result. */
    private void close(Screen screen) {
        boolean onTop = screen == stack.peek();
        stack.remove(screen);
        if (onTop) {
            screen.controller.pause();
            Screen back = stack.peek();
            if (back != null) {
                back.controller.restart();
                if (screen.requestCode >= 0 && screen.caller != null) {
                    ShadowActivity finished = shadowOf(screen.activity());
                    shadowOf(screen.caller).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
                }
                back.controller.resume();
            }
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /** Prints the device log since the last screen, a new toast, the screen, and writes target/start/step-n.png. */
    private void show(int n) throws Exception {
        List<ShadowLog.LogItem> log = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : log.subList(logSeen, log.size())) {
            if (item.type >= Log.INFO && !PLATFORM_TAGS.contains(item.tag)) {
                System.out.println("Log " + item.tag + ": " + item.msg.replace("\n", "\n    ")
                        + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
        logSeen = log.size();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            System.out.println("Toast: " + (text != null ? text : visibleTexts(ShadowToast.getLatestToast().getView())));
        }
        Screen top = stack.peek();
        if (top == null) {
            System.out.println("No activity: the app has closed.");
            return;
        }
        Activity activity = top.activity();
        System.out.println((asking != null || otherApp != null ? "Paused: " : "Resumed: ") + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        for (String line : visibleTexts(decor)) {
            System.out.println("  " + line);
        }
        List<Dialog> dialogs = showingDialogs(activity);
        for (Dialog dialog : dialogs) {
            System.out.println("Dialog " + dialog.getClass().getName() + ":");
            for (String line : visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + line);
            }
        }
        if (asking != null) {
            System.out.println("Permission dialog (allow / deny): " + String.join(", ", lastAsked));
        } else if (otherApp != null) {
            System.out.println("Another app in front (back returns): " + otherApp.intent);
        }
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            System.out.println("(the window is not laid out: no screenshot)");
            return;
        }
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            // dimmed behind, centred like a dialog window
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/start/step-" + n + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + shot.getWidth() + "x" + shot.getHeight() + ": " + file.getPath());
    }
}
