/*
 * Maps the build type to an environment, so URL choice and debug-only setup can branch on it.
 */
package com.tallenia.seventeenlove.application;

import com.tallenia.seventeenlove.BuildConfig;

public class AppEnvHelper {
    /**
     * 功能简介：获取当前环境标识
     *
     * @return AppEnvEnum
     */

    public static AppEnvEnum currentEnv() {
        // Only the exact build type "release" gives ONLINE; any other build type gives DEBUG.
        return BuildConfig.BUILD_TYPE.equals("release") ? AppEnvEnum.ONLINE : AppEnvEnum.DEBUG;
    }
}
