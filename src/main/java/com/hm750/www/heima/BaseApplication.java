/*
 * Keeps process-wide static references to the running Application, which onCreate sets once, and
 * offers static helpers to start push messaging, start Bugtags error reporting and reach the
 * preference store. initPush and getDataManager both read appContext, so they only work after
 * onCreate has run.
 */
package com.hm750.www.heima;

import android.app.Application;
import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.bugtags.library.Bugtags;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.PreferenceHelper;

public class BaseApplication extends Application {

    public static Context appContext;

    public static Application application;

    /**
     * Set to true in onCreate together with the two references above.
     */
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initialized = true;
            appContext = this;
            application = this;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void initPush(Context context) {
        try
        {
            JPushInterface.setDebugMode(true);
            // Both init and the builder use appContext, not the context parameter, so onCreate
            // must already have run.
            JPushInterface.init(appContext);
            AppConfig.setJPushTime();
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(appContext);
            builder.statusBarDrawable = R.drawable.jpush_notification_icon;
            builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;  //设置为点击后自动消失
            builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动、呼吸灯闪烁都要
            // Registers the builder under id 1, so notifications that ask for builder 1 get this
            // icon, auto-cancel on tap, lights, sound and vibration.
            JPushInterface.setPushNotificationBuilder(1, builder);

        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    public static void initBugtags(Application application){
        Bugtags.start("", application, 0);
    }

    /**
     * 获取数据管理器
     * @return 数据管理器
     */
    public static PreferenceHelper getDataManager() {
        // Wraps the application context, so the helper holds no activity; calling this before
        // onCreate throws a NullPointerException on appContext.
        return PreferenceHelper.getInstance(appContext.getApplicationContext());
    }
}
