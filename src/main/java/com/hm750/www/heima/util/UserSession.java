/*
 * Reads and writes the signed-in user's profile, a default shipping contact, splash ad settings
 * and two boolean status flags. Each value is stored as a key-value pair through the
 * PreferenceHelper returned by BaseApplication.getDataManager(). Getters fall back to "" or false
 * when their key was never written, so callers cannot tell an unset value from a stored empty one.
 * saveLoginInfo copies a login response in one call, while the single-value setters each update
 * one key. setUserNewPStatus can also run BaseApplication's initPush and initBugtags.
 */
package com.hm750.www.heima.util;

import android.text.TextUtils;

import com.hm750.www.heima.BaseApplication;
import com.hm750.www.heima.models.LoginModel;

/**
 * The key strings written here are the only link to the stored data, so any code reading the store
 * directly must use the exact spellings, such as "user_nomal_address".
 */
public class UserSession {

    /**
     * Returns "" when no guid has been stored, for example before the first login.
     */
    public static String getUserGuid() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_guid", "");
    }

    public static String getUserName() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_name", "");
    }

    public static String getUserHeadImg() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_headimg", "");
    }

    public static String getUserDescription() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_description", "");
    }

    public static String getUserToken() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_token", "");
    }

    /**
     * Only this method checks the helper for null, and when it is null nothing is written. The
     * stored guid is replaced only by a non-empty one, so a response without a guid keeps the
     * earlier value. Every other field is overwritten even with null or empty values. The token is
     * not part of this save and is stored only through setUserToken.
     */
    public static void saveLoginInfo(LoginModel.DataBean  user) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        if (spUtil != null) {
            String guid = user.getGuid();
            if (!TextUtils.isEmpty(guid))
                spUtil.putValue("user_guid", guid);
            spUtil.putValue("user_name", user.getUsername());
            spUtil.putValue("user_gender", user.getGender());
            spUtil.putValue("user_headimg", user.getHeadimg());
            spUtil.putValue("user_description", user.getDescription());
            spUtil.putValue("user_phone", user.getPhone());
            spUtil.putValue("user_wechat", user.getWechar_account());
            spUtil.putValue("user_weibo", user.getWeibo_account());
            spUtil.putValue("user_country", user.getCountry());
            spUtil.putValue("user_province", user.getProvince());
            spUtil.putValue("user_city", user.getCity());
            spUtil.putValue("user_birth_day", user.getBirth_day());
            spUtil.putValue("user_birth_month", user.getBirth_month());
            spUtil.putValue("user_birth_year", user.getBirth_year());
        }
    }

    /**
     * Writes the token with no emptiness check, so passing "" stores an empty token, which
     * getUserToken then returns.
     */
    public static void setUserToken(String token) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("user_token", token);
    }

    public static void setUserGuid(String guid) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("user_guid", guid);
    }

    /**
     * The five default-contact keys (address, name, phone, address id and wx id) are stored
     * independently, so changing one leaves the others as they were.
     */
    public static void setNormalAddress(String address) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("user_nomal_address", address);
    }

    public static String getNormalAddress() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_nomal_address", "");
    }

    public static void setNormalName(String name) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("user_nomal_name", name);
    }

    public static String getNormalName() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_nomal_name", "");
    }

    public static void setNormalPhone(String phone) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("user_nomal_phone", phone);
    }

    public static String getNormalPhone() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_nomal_phone", "");
    }

    public static void setNormalAddressId(String id) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("user_nomal_address_id", id);
    }

    public static String getNormalAddressId() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_nomal_address_id", "");
    }

    public static void setNormalWxId(String id) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("user_nomal_wxid", id);
    }

    public static String getNormalWxId() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("user_nomal_wxid", "");
    }

    public static String getSplashAdBg() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("SplashADBG", "");
    }

    public static void setSplashAdBg(String url) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("SplashADBG", url);
    }

    public static String getSplashAdLink() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getString("SplashADLINK", "");
    }

    public static void setSplashAdLink(String link) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("SplashADLINK", link);
    }

    /**
     * Stored as a boolean; getUserPStatus returns false until this has been called with true.
     */
    public static void setUserPStatus(boolean flag) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("UserPStatus", flag);
    }

    public static boolean getUserPStatus() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getBoolean("UserPStatus", false);
    }

    public static void setUserNewPStatus(boolean flag) {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        spUtil.putValue("UserNewPStatus", flag);

        // initialized is cleared before the two init calls, so a later call with true skips them.
        // If either call throws, the exception is only printed and the flag stays false, so the
        // calls are not retried through this method. If initPush throws, initBugtags does not run.
        // A false flag only stores the value.
        if (flag && BaseApplication.initialized) {
            try {
                BaseApplication.initialized = false;
                BaseApplication.initPush(BaseApplication.appContext);
                BaseApplication.initBugtags(BaseApplication.application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean getUserNewPStatus() {
        PreferenceHelper spUtil = BaseApplication.getDataManager();
        return spUtil.getBoolean("UserNewPStatus", false);
    }
}
