// Stand-in for the BeeCloud payment SDK (cn.beecloud.BeeCloud): the app's account settings for the
// payment service. The local stand-in pays nothing, so it needs none of them.
package cn.beecloud;

public class BeeCloud {

    public static void setSandbox(boolean sandbox) {
    }

    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
