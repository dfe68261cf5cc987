/*
 * Sets screen brightness in the system setting and on the given activity's window. Also reads the
 * system value back, which is -1 when unset.
 */
package com.hm750.www.heima.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 亮度控制相关工具类
 */
public class BrightnessUtils {
    public static void setBrightness(Activity context, int mBrightness) {
        try {
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, mBrightness);
            WindowManager.LayoutParams mWindowlp = context.getWindow().getAttributes();
            // Values at or below 0 become 1 so the window is never set fully dark; 128 gives about
            // 0.5. If the system write throws, the window is left unchanged.
            final float f = (mBrightness <= 0) ? 1 : mBrightness;
            mWindowlp.screenBrightness = f / 255;
            context.getWindow().setAttributes(mWindowlp);
        } catch (Exception e) {
        }
    }

    public static int getBrightness(Activity context) {
        return  android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }
}
