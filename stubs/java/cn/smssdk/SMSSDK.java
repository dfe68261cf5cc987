// Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK): no SMS gateway can be had here, so it
// makes a random 4-digit code per phone, "sends" it to the device log (tag SMSSDK, where a user of
// the start reads it), checks it on submit, and tells every registered EventHandler on a worker
// thread: event 2 = code sent, event 3 = code checked; result -1 = done, 0 = error with a Throwable
// whose message is JSON with "detail".
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    private static final int EVENT_GET_VERIFICATION_CODE = 2;
    private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    private static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final SecureRandom random = new SecureRandom();
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    /** The last code sent, per "country phone". */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    public static void initSDK(Context context, String appKey, String appSecret, boolean readContacts) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(country + " " + phone, code);
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent = codes.get(country + " " + phone);
        if (sent == null) {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error("请先获取验证码"));
        } else if (sent.equals(code)) {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error("验证码错误"));
        }
    }

    private static HashMap<String, Object> phoneData(String country, String phone) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static Throwable error(String detail) {
        try {
            return new Throwable(new JSONObject().put("detail", detail).toString());
        } catch (JSONException e) {
            return e;
        }
    }

    /** Tells every registered handler on a worker thread, as the SDK answers off the main thread. */
    private static void answer(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }, TAG).start();
    }
}
