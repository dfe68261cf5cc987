/*
 * Drives the app's sign-in flows under Robolectric: the consent overlay on LoginActivity, the
 * runtime permission request after it, phone and SMS-code sign-in reached from MainActivity's Mine
 * tab, and Weibo and WeChat sign-in. Each test builds activities through ActivityController, moves
 * them through pause and resume as the real screens covering them would, presses views, then
 * checks UserSession, AppConfig.wxAuthCode and lines in ShadowLog. Consent in UserSession and the
 * permissions granted on the shadow application set which path LoginActivity takes.
 * AppConfig.wxAuthCode is reset before every test.
 */
package com.hm750.www.heima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.hm750.www.heima.activitys.LoginActivity;
import com.hm750.www.heima.activitys.LoginPhoneActivity;
import com.hm750.www.heima.activitys.MainActivity;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Sign-in: the agreement overlay, the permission request, phone + SMS code, Weibo and WeChat. */
public class UserTest extends AppTestBase {

    /**
     * Permission names in the order LoginActivity asks for them; a request's names are compared as
     * a list, so order matters.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String PHONE_STATE = "android.permission.READ_PHONE_STATE";
    /** seed.json's first user. */
    private static final String SEED_PHONE = "13800000001";
    /**
     * Guid stored in UserSession after SEED_PHONE signs in; also the expected JPush alias.
     */
    private static final String SEED_GUID = "5f0c1e2a9b3d4c7e8a6f1b2c3d4e5f60";

    /**
     * wxAuthCode lives on AppConfig rather than on any activity, so a value left by the WeChat
     * test would reach the next test unless it is cleared here.
     */
    @Before
    public void noWeChatSignInUnderWay() {
        AppConfig.wxAuthCode = null;
    }

    @Test
    public void agreeStoresConsentStartsPushAndBugtagsThenAsksThePhoneForPermissions() throws Exception {
        ActivityController<LoginActivity> login = openLogin();
        Activity activity = login.get();
        assertNotNull(findByText(activity, "用户服务协议和隐私协议"));
        assertNotNull(findByText(activity, "不注册"));

        // press waits past the click guard before tapping, so the agree button's handler runs for
        // real.
        press(findByText(activity, "同意"));

        assertTrue(UserSession.getUserPStatus());
        assertTrue(UserSession.getUserNewPStatus());
        // logged matches by prefix, so any JPush message starting with this text counts.
        assertTrue(logged("JPush", "init com.hm750.www.heima"));
        assertTrue(logged("Bugtags", "start com.hm750.www.heima"));
        assertNull(findByText(activity, "用户服务协议和隐私协议"));
        // the phone asks for both; allowed, the sign-in choices stay
        assertEquals(Arrays.asList(STORAGE, PHONE_STATE), answerPermissionDialog(login, true));
        assertNull(findByText(activity, "需要存储权限"));
        assertNotNull(findById(activity, "iv_phone"));
        assertFalse(activity.isFinishing());

        // denied, the storage dialog asks to go to settings
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE, PHONE_STATE);
        // A fresh screen is needed because the first one has already had its request answered;
        // with both permissions now refused, this one's request fails.
        ActivityController<LoginActivity> again = openLogin();
        answerPermissionDialog(again, false);
        assertNotNull(findByText(again.get(), "需要存储权限"));
        assertNotNull(findByText(again.get(), "确定"));
        assertFalse(again.get().isFinishing());
    }

    @Test
    public void declineClosesSignInAndStoresNoConsent() throws Exception {
        ActivityController<LoginActivity> login = openLogin();
        press(findByText(login.get(), "不注册"));

        assertTrue(login.get().isFinishing());
        assertFalse(UserSession.getUserPStatus());
        assertFalse(UserSession.getUserNewPStatus());
    }

    @Test
    public void permissionRequestAfterEarlierConsent() throws Exception {
        // Stored consent skips the overlay, so the permission check is the first thing
        // LoginActivity does.
        consent();
        // all granted: straight to the sign-in choices, the phone isn't asked
        grant(STORAGE, PHONE_STATE);
        Activity granted = openLogin().get();
        assertNull(findByText(granted, "用户服务协议和隐私协议"));
        // No queued activity start means no permission request intent was sent.
        assertNull(nextStartedActivity());
        assertNull(findByText(granted, "需要存储权限"));
        assertNotNull(findById(granted, "iv_phone"));
        granted.finish();

        // only the phone state refused: the phone is asked for it alone, and no dialog follows
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PHONE_STATE);
        ActivityController<LoginActivity> phoneOnly = openLogin();
        assertEquals(Arrays.asList(PHONE_STATE), answerPermissionDialog(phoneOnly, false));
        assertNull(findByText(phoneOnly.get(), "需要存储权限"));
        phoneOnly.get().finish();

        // storage refused: the dialog; 确定 opens the app's settings page, and coming back from it
        // still refused asks the phone again
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        ActivityController<LoginActivity> refused = openLogin();
        Activity activity = refused.get();
        answerPermissionDialog(refused, false);
        assertNotNull(findByText(activity, "需要存储权限"));
        press(findByText(activity, "确定"));
        IntentForResult settings = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertFalse(activity.isFinishing());
        // The dialog closes after 确定 is handled; waiting up to 2 s keeps the check from racing it.
        idleUntil(() -> findByText(activity, "需要存储权限") == null, 2000);
        assertNull(findByText(activity, "需要存储权限"));
        // Pausing and resuming stands in for coming back from the settings page; the screen checks
        // again on resume, and the wait lets that posted check run.
        refused.pause().resume();
        idleUntil(() -> false, 200);
        answerPermissionDialog(refused, false);
        assertNotNull(findByText(activity, "需要存储权限"));
        assertFalse(activity.isFinishing());

        // refused again, and 取消 closes the sign-in screen
        ActivityController<LoginActivity> cancelled = openLogin();
        answerPermissionDialog(cancelled, false);
        press(findByText(cancelled.get(), "取消"));
        assertTrue(cancelled.get().isFinishing());
    }

    @Test
    public void phoneSignInFromTheMineTab() throws Exception {
        consent();
        grant(STORAGE, PHONE_STATE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With no user in UserSession, the Mine tab starts LoginActivity instead of showing a
        // profile.
        press(findById(main.get(), "ll_mine"));
        IntentForResult started = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // MainActivity is paused as it would be under the sign-in screen, and resumed after it
        // closes.
        main.pause();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup();

        press(findById(login.get(), "iv_phone"));
        IntentForResult toPhone = nextStartedActivity();
        assertEquals(LoginPhoneActivity.class.getName(), toPhone.intent.getComponent().getClassName());
        // Request code 1 is how LoginActivity later recognises the phone screen's answer.
        assertEquals(1, toPhone.requestCode);
        ActivityController<LoginPhoneActivity> screen = Robolectric.buildActivity(LoginPhoneActivity.class, toPhone.intent).setup();
        Activity phone = screen.get();

        type(phone, "et_phone_num", SEED_PHONE);
        press(findById(phone, "tv_volidate"));
        TextView countdown = (TextView) findById(phone, "tv_volidate");
        // The send-code label turns into a countdown of digits once the code is sent; it starts at
        // no more than 60.
        idleUntil(() -> countdown.getText().toString().matches("\\d+"), 2000);
        assertTrue(Integer.parseInt(countdown.getText().toString()) <= 60);
        String code = smsCode(SEED_PHONE);
        type(phone, "et_volidate_num", code);
        // the number is edited while the SMS service checks the code: the checked number signs in
        Thread.sleep(600);
        assertTrue(tap(findById(phone, "tv_to_login")));
        type(phone, "et_phone_num", "13900000008");
        idleUntil(phone::isFinishing, 10_000);

        assertTrue(phone.isFinishing());
        // Result code 110 is what LoginActivity closes on in the step below.
        assertEquals(110, shadowOf(phone).getResultCode());
        assertEquals(SEED_GUID, UserSession.getUserGuid());
        assertEquals("老李手作", UserSession.getUserName());
        assertFalse(UserSession.getUserToken().isEmpty());
        // The JPush alias is set after the session is saved, so the log line may come a little
        // later.
        idleUntil(() -> logged("JPush", "alias \"" + SEED_GUID + "\""), 2000);
        assertTrue(logged("JPush", "alias \"" + SEED_GUID + "\""));

        // the sign-in screen closes on 110 and the app is back, signed in
        screen.pause().stop().destroy();
        // receiveResult hands LoginActivity the phone screen's code and result intent as
        // onActivityResult would get them.
        shadowOf(login.get()).receiveResult(toPhone.intent, 110, shadowOf(phone).getResultIntent());
        assertTrue(login.get().isFinishing());
        main.resume();
        press(findById(main.get(), "ll_mine"));
        // Pressing the tab again shows the stored user's name and the text below it once the
        // profile loads, within 5 s.
        idleUntil(() -> findByText(main.get(), "老李手作") != null, 5000);
        assertNotNull(findByText(main.get(), "老李手作"));
        assertNotNull(findByText(main.get(), "木工十年"));
    }

    @Test
    public void phoneSignInChecksItsInput() throws Exception {
        // Built without an intent, since only the input checks are under test.
        ActivityController<LoginPhoneActivity> screen = Robolectric.buildActivity(LoginPhoneActivity.class).setup();
        Activity phone = screen.get();
        press(findById(phone, "tv_volidate"));
        assertEquals("电话号码不能为空", lastToast());

        type(phone, "et_phone_num", "13900000009");
        press(findById(phone, "tv_to_login"));
        // A number alone is not enough; both fields are checked before anything is sent.
        assertEquals("手机号和验证码不能为空", lastToast());

        // a wrong code: the SMS service's message shows (its answer comes on a worker thread)
        press(findById(phone, "tv_volidate"));
        // Waiting for the logged code makes sure a code is pending for this number before the
        // wrong one is checked.
        smsCode("13900000009");
        type(phone, "et_volidate_num", "wrong");
        // Counting toasts first lets the wait detect the new one from the worker thread instead of
        // an older toast.
        int toasts = ShadowToast.shownToastCount();
        press(findById(phone, "tv_to_login"));
        idleUntil(() -> ShadowToast.shownToastCount() > toasts, 3000);
        assertEquals("验证码错误", lastToast());
        assertFalse(phone.isFinishing());
        // Empty strings, not null, mean no one is signed in.
        assertEquals("", UserSession.getUserGuid());
        assertEquals("", UserSession.getUserToken());
        screen.pause().stop().destroy();            // leaves the SMS service's listeners
    }

    @Test
    public void weiboSignIn() throws Exception {
        consent();
        grant(STORAGE, PHONE_STATE);
        Activity login = openLogin().get();
        press(findById(login, "iv_weibo"));
        // Weibo sign-in closes LoginActivity on success; the name and guid come from the Weibo
        // user's sign-in.
        idleUntil(login::isFinishing, 10_000);

        assertTrue(login.isFinishing());
        assertEquals("微博用户user", UserSession.getUserName());
        assertFalse(UserSession.getUserGuid().isEmpty());
        assertFalse(UserSession.getUserToken().isEmpty());
        assertTrue(logged("JPush", "alias \"" + UserSession.getUserGuid() + "\""));
    }

    @Test
    public void wechatSignInThroughWXEntryActivity() throws Exception {
        consent();
        grant(STORAGE, PHONE_STATE);
        ActivityController<LoginActivity> login = openLogin();
        // Drains any activity start still queued, so the next one read is WeChat's answer.
        nextStartedActivity();
        press(findById(login.get(), "iv_weixin"));

        // WeChat answers by starting the app's own wxapi.WXEntryActivity
        IntentForResult answer = nextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.intent.getComponent().getClassName());
        login.pause();
        // setup runs WXEntryActivity, which stores the auth code in AppConfig and finishes at
        // once.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer.intent).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("local-wechat-user", AppConfig.wxAuthCode);

        // back in front, the sign-in screen signs in with the code
        login.resume();
        // On resume LoginActivity uses the stored code; afterwards the code is the empty string,
        // not null.
        idleUntil(login.get()::isFinishing, 10_000);
        assertTrue(login.get().isFinishing());
        assertEquals("", AppConfig.wxAuthCode);
        assertEquals("微信用户user", UserSession.getUserName());
        assertFalse(UserSession.getUserToken().isEmpty());
    }

    // ---- helpers --------------------------------------------------------------------------------

    private ActivityController<LoginActivity> openLogin() throws InterruptedException {
        // The from extra says where the sign-in screen was opened from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "main");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        idleUntil(() -> false, 200);                // the permission check is posted
        return login;
    }

    /**
     * The phone's permission dialog, asked for by the sign-in screen, answered: the screen pauses
     * under it and comes back. Returns what it asked for.
     */
    private static List<String> answerPermissionDialog(ActivityController<LoginActivity> login, boolean allow)
            throws InterruptedException {
        // The request is sent as an activity start carrying ACTION_REQUEST_PERMISSIONS and the
        // names asked for.
        IntentForResult request = nextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Granting before the screen resumes is what makes the screen see the answer as allowed;
        // when refused, the denials set by the test stay in place.
        if (allow) {
            grant(asked);
        }
        // Pausing first matches the real dialog covering the screen before the result comes back.
        login.pause();
        closePermissionDialog(login.get(), request.intent);
        login.resume();
        // The wait lets the screen's posted reaction to the answer, such as showing the settings
        // dialog, run before the caller checks.
        idleUntil(() -> false, 200);
        return Arrays.asList(asked);
    }

    private static void consent() {
        UserSession.setUserPStatus(true);
        UserSession.setUserNewPStatus(true);
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A finger's tap, after the app's rapid-click guard (500 ms) has passed. */
    static void press(View view) throws InterruptedException {
        assertNotNull(view);
        // 600 ms is over the 500 ms guard, so back-to-back presses in a test are not swallowed.
        Thread.sleep(600);
        assertTrue(tap(view));
        // A short wait lets work posted by the click handler run before the caller asserts.
        idleUntil(() -> false, 100);
    }

    /** The code the SMS service sent to the phone (the device log, tag SMSSDK). */
    private static String smsCode(String phone) throws InterruptedException {
        // For 13800000001 the prefix is "verification code for +86 13800000001: ", and the code is
        // the rest of that log line.
        String prefix = "verification code for +86 " + phone + ": ";
        idleUntil(() -> lastLog("SMSSDK", prefix) != null, 2000);
        // Meant to be called only after the service has logged a code for this number; otherwise
        // lastLog stays null when the substring is taken.
        return lastLog("SMSSDK", prefix).substring(prefix.length());
    }

    private static String lastLog(String tag, String prefix) {
        // Walks every line for the tag and keeps the last match, so a newer code replaces an older
        // one for the same number; null if none matches.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                last = item.msg;
            }
        }
        return last;
    }

    static boolean logged(String tag, String message) {
        return lastLog(tag, message) != null;
    }
}
