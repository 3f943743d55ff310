// Stand-in for the WeChat share SDK's UMShareAPI (the real SDK is not served): nothing to set up here.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }
}
