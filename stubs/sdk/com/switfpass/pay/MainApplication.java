// Stand-in for the pay SDK's constants (the real SDK is not served).
package com.switfpass.pay;

public class MainApplication {
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
