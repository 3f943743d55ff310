// Stand-in for the WeChat share SDK's platform registry: remembers the registered WeChat app id.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId) {
        weixinAppId = appId;
    }
}
