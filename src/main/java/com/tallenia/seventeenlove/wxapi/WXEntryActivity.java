/*
 * Inherits all behavior from the Umeng library's WeChat callback activity, adding nothing.
 */
package com.tallenia.seventeenlove.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
