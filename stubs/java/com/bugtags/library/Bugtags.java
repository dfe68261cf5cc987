// Stand-in for the Bugtags crash-reporting SDK (com.bugtags.library.Bugtags): the reporting
// service can't be had here, so it only notes in the device log that it was started and which
// screens came and went.
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class Bugtags {

    private static final String TAG = "Bugtags";

    public static void start(String appKey, Application application, int invokeEvent) {
        Log.d(TAG, "start " + application.getPackageName());
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
