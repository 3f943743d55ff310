/*
 * Static helpers for screens and requests. Two of them keep state. The double-click filter keeps
 * the time of the last accepted click in a static field that every caller shares. The WebView
 * header map is both stored in Constant.header and returned. Login state reaches requests through
 * SharedPreferencesUtil, whose saved login code is copied into the parameter maps.
 */
package com.tallenia.seventeenlove.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tallenia.seventeenlove.BuildConfig;
import com.tallenia.seventeenlove.application.Urls;
import com.umeng.socialize.PlatformConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 公用工具类
 */
public class CommonUtil {
    /**
     * Time of the last accepted click. It starts at 0, so the first call always passes, because
     * its interval is far above 500.
     */
    private static long lastClickTime;

    /**
     * 当前应用的版本号,读取失败时为0
     */
    public static int getVersionCode(Context context) {
        try {
            // Any failure, such as the package name not being found, is caught and gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 请求参数里加上已保存的登录code
     */
    public static Map<String, Object> initTokenParams(Map<String, Object> map) {
        // A missing code comes back as the null default, which isEmpty treats like "". In that
        // case no "code" key is added and the caller's map is returned as it is.
        String code = SharedPreferencesUtil.getInstance().getString(SharedPreferencesUtil.KEY_LOGIN_CODE, null);
        if (!TextUtils.isEmpty(code)) {
            map.put("code", code);
        }
        return map;
    }

    /**
     * 弹框窗口不透明,背后变暗
     */
    public static void setAlterdialogWindowAlpha(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        // dimAmount only takes effect with FLAG_DIM_BEHIND set, so both are needed to darken what
        // lies behind the dialog.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 距上次点击不足500毫秒时为true
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        // Example: clicks at 1000 and 1300 give an interval of 300, so the second returns true and
        // lastClickTime stays 1000. A click at 1600 then gives 600 and passes. A blocked click
        // does not move the window. A zero or negative interval, as after a clock change, also
        // passes.
        if (0 < interval && interval < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void openActicity(Activity activity, Class<?> clazz, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        if (isFinish) {
            // With isFinish the calling activity closes after starting the target, so back does
            // not return to it.
            activity.finish();
        }
    }

    /**
     * 大陆手机号:1开头的11位数字
     */
    public static boolean isMobileNO(String mobiles) {
        // matches needs the whole string to fit. Example: "13800138000" passes; "12800138000"
        // fails because the second digit must be 3 to 9; a 10-digit number fails on length.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static String getChannelName(Context context) {
        return BuildConfig.FLAVOR;
    }

    /**
     * 微信分享平台注册
     */
    public static void addWXPlatform() {
        PlatformConfig.setWeixin(Constant.PAY_APP_ID);
    }

    /**
     * WebView每次加载都带上的请求头
     */
    public static Map<String, String> createHeaderForWebView(Context context) {
        // Each call replaces Constant.header with a new map holding only the Referer, and returns
        // that same map.
        Constant.header = new HashMap<>();
        Constant.header.put("Referer", Urls.refererUrl());
        return Constant.header;
    }

    public static String date2String(Date date, String pattern) {
        // A new formatter is built per call. Example: the pattern "yyyy-MM-dd" gives the form the
        // update check stores as its last-shown day.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
