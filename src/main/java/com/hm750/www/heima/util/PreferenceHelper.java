/*
 * Stores String, Boolean and Integer settings in the private SharedPreferences file "kuxiong" and
 * reads them back, all through one static instance.
 */
package com.hm750.www.heima.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static SharedPreferences prefs;

    private static PreferenceHelper instance = new PreferenceHelper();

    /**
     * Only the first call's context opens the file, and later contexts are ignored. Every method
     * uses prefs, so this must run first.
     */
    public static PreferenceHelper getInstance(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("kuxiong", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Any other type, including null, is silently ignored. Each put is written synchronously with
     * commit.
     */
    public void putValue(String key, Object value) {
        if (value instanceof String) {
            prefs.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            prefs.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Integer) {
            prefs.edit().putInt(key, (Integer) value).commit();
        }
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
