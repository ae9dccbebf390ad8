// Stand-in for the Umeng share SDK's PlatformConfig: keeps the platform keys the app sets.
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinId, weixinSecret;
    public static String qqId, qqKey;
    public static String sinaKey, sinaSecret, sinaRedirectUrl;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        sinaKey = key;
        sinaSecret = secret;
        sinaRedirectUrl = redirectUrl;
    }
}
