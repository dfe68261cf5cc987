// Stand-in for the SoulPermission library, under the name the app writes (com.qw.soul.permission.c_2):
// checks permissions against Android's own permission state, asks the phone for the ones not granted
// (Android's own request on the screen in front) and answers once the phone's permission dialog has
// closed, and sends the user to the app's system settings page; the granting itself is the device's
// part. Its callers hand it no Context, so it finds the application through the framework and
// follows the app's activities (as the library does) to know the screen in front.
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.qw.soul.permission.bean.a_2;
import com.qw.soul.permission.bean.b;

public class c_2 implements Application.ActivityLifecycleCallbacks {

    private static c_2 instance;
    private static final int REQUEST_CODE = 1;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> frontActivity = new WeakReference<>(null);
    /** Waits for the user to come back from the settings page. */
    private com.qw.soul.permission.a.c settingsCallback;
    /** A request the phone is asking about: answered when its screen comes back from the permission dialog. */
    private Activity askingActivity;
    private boolean askingPaused;
    private b askedPermissions;
    private com.qw.soul.permission.a.a_2 askingListener;

    private c_2(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        frontActivity = new WeakReference<>(resumedActivity());
    }

    public static synchronized c_2 a() {
        if (instance == null) {
            instance = new c_2(currentApplication());
        }
        return instance;
    }

    /**
     * Checks each permission on the main thread: all granted → listener.a(all) at once; else the
     * phone is asked for the missing ones, and once its dialog has closed (the screen paused under
     * it and resumed) listener.a(all) or listener.b(the refused ones), each telling whether a
     * rationale should be shown.
     */
    public void a(final b permissions, final com.qw.soul.permission.a.a_2 listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = frontActivity.get();
                List<String> missing = new ArrayList<>();
                for (String name : permissions.names()) {
                    if (ContextCompat.checkSelfPermission(application, name) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(name);
                    }
                }
                if (missing.isEmpty() || activity == null) {
                    answer(permissions, listener, activity);
                    return;
                }
                askingActivity = activity;
                askingPaused = false;
                askedPermissions = permissions;
                askingListener = listener;
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
            }
        });
    }

    private void answer(b permissions, com.qw.soul.permission.a.a_2 listener, Activity activity) {
        List<a_2> granted = new ArrayList<>();
        List<a_2> refused = new ArrayList<>();
        for (String name : permissions.names()) {
            if (ContextCompat.checkSelfPermission(application, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new a_2(name, false));
            } else {
                boolean rationale = activity != null
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
                refused.add(new a_2(name, rationale));
            }
        }
        if (refused.isEmpty()) {
            listener.a(granted.toArray(new a_2[0]));
        } else {
            listener.b(refused.toArray(new a_2[0]));
        }
    }

    /** Opens the app's system settings page; the callback runs when one of the app's screens is back in front. */
    public void a(com.qw.soul.permission.a.c callback) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", application.getPackageName(), null));
        settingsCallback = callback;
        Activity activity = frontActivity.get();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /**
     * The app's resumed activity when this starts following them: the library is set up when the
     * app starts, this stand-in on its first use, so it looks among the framework's activities.
     */
    private static Activity resumedActivity() {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            Field records = thread.getClass().getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object record : ((Map<?, ?>) records.get(thread)).values()) {
                Field field = record.getClass().getDeclaredField("activity");
                field.setAccessible(true);
                Activity activity = (Activity) field.get(record);
                if (activity != null && activity.isResumed()) {
                    return activity;
                }
            }
        } catch (ReflectiveOperationException e) {
            // none found: the next screen that comes up is followed
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        frontActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        frontActivity = new WeakReference<>(activity);
        if (activity == askingActivity && askingPaused) {
            // the phone's permission dialog has closed: answer from the permission state now
            com.qw.soul.permission.a.a_2 listener = askingListener;
            askingActivity = null;
            askingListener = null;
            answer(askedPermissions, listener, activity);
        }
        if (settingsCallback != null) {
            com.qw.soul.permission.a.c callback = settingsCallback;
            settingsCallback = null;
            // The settings page gives no data back.
            callback.a(null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == askingActivity) {
            askingPaused = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (frontActivity.get() == activity) {
            frontActivity.clear();
        }
        if (askingActivity == activity) {
            askingActivity = null;
            askingListener = null;
        }
    }
}
