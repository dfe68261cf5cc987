// Stand-in for the SMS verification SDK's internal log (cn.smssdk.d.a_2, the name the app writes):
// a() gives the log, w(Throwable) writes a warning to the device log.
package cn.smssdk.d;

import android.util.Log;

public class a_2 {

    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public void w(Throwable throwable) {
        Log.w("SMSSDK", String.valueOf(throwable.getMessage()), throwable);
    }
}
