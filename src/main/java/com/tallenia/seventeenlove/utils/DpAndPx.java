/*
 * Converts dp to pixels using a density held in a static field that the constructor sets, so one
 * instance must be created before dip2px gives non-zero results.
 */
package com.tallenia.seventeenlove.utils;

import android.content.Context;

/**
 * dp与px换算,屏幕密度在Application启动时取得
 */
public class DpAndPx {
    private static float density;

    public DpAndPx(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }
}
