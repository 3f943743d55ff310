/*
 * Writes error and info logs tagged with the given class's simple name; for example,
 * HttpUtils.class gives the tag "HttpUtils".
 */
package com.tallenia.seventeenlove.utils;

import android.util.Log;

/**
 * 日志工具类,以类名为tag
 */
public class LogUtil {
    public static void LogE(Class<?> clazz, String msg) {
        Log.e(clazz.getSimpleName(), msg);
    }

    public static void LogI(Class<?> clazz, String msg) {
        Log.i(clazz.getSimpleName(), msg);
    }
}
