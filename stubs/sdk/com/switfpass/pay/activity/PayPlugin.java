// Stand-in for the pay SDK's entry point: no payment service here, so it keeps the last request
// and pays nothing.
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static RequestMsg lastRequest;

    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        lastRequest = msg;
    }
}
