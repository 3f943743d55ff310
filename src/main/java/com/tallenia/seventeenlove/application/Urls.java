/*
 * Holds the API and H5 base URLs as mutable statics and picks the test or online one on every call
 * from the current environment. Because nothing is cached, a DEBUG override written by
 * MyApplicaion reaches every later call.
 */
package com.tallenia.seventeenlove.application;

public class Urls {
    public static String BASE_URL_TEST = "http://test-server.example/";//测试服务器
    public static String BASE_URL_ONLINE = "https://api-server.example/";//线上服务器
    public static String H5_URL_TEST = "http://test-server.example/";//测试服务器
    public static String H5_URL_ONLINE = "https://h5-server.example/";//线上服务器

    @SuppressWarnings("unused")
    public static String dynamicBaseUrl() {
        return AppEnvHelper.currentEnv() == AppEnvEnum.ONLINE ? BASE_URL_ONLINE : BASE_URL_TEST;
    }

    public static String dynamicBaseUrlForH5() {
        return AppEnvHelper.currentEnv() == AppEnvEnum.ONLINE ? H5_URL_ONLINE : H5_URL_TEST;
    }

    /**
     * Returns the same value as dynamicBaseUrl.
     */
    public static String refererUrl() {
        return AppEnvHelper.currentEnv() == AppEnvEnum.ONLINE ? BASE_URL_ONLINE : BASE_URL_TEST;
    }

    private static String fundraisingUrl = "app-raise.html";//首页跳转地址  筹款/捐赠
    private static String myUrl = "app-volunteer.html";//我的跳转地址  志愿者/捐赠

    /**
     * The page name is appended with no separator, so each base must end in a slash. For example,
     * in ONLINE this yields the H5 online base followed by "app-raise.html".
     */
    public static String getFundraisingUrl() {
        return dynamicBaseUrlForH5() + fundraisingUrl;
    }

    public static String getMyUrl() {
        return dynamicBaseUrlForH5() + myUrl;
    }
}
