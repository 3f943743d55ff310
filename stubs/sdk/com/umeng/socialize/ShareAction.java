// Stand-in for the WeChat share SDK's ShareAction: no WeChat app here, so a share reports
// onStart, then onResult once a WeChat app id was registered, else onError.
package com.umeng.socialize;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb web;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (TextUtils.isEmpty(PlatformConfig.weixinAppId) || web == null) {
            listener.onError(platform, new IllegalStateException("WeChat platform not registered"));
        } else {
            listener.onResult(platform);
        }
    }
}
