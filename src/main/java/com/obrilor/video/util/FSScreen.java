/*
 * Reads screen size and density from the context's display metrics, asking the resources again on
 * each call, and converts between dp and px with the density.
 */
package com.obrilor.video.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数与单位换算
 */
public class FSScreen {

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return getMetrics(context).density;
    }

    public static float getScreenScaledDensity(Context context) {
        return getMetrics(context).scaledDensity;
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds the result: at density 2.75, 10 dp gives 27.5 + 0.5
        // = 28 px.
        return (int) (dip * getScreenDensity(context) + 0.5f);
    }

    /**
     * px to dp, rounded to the nearest dp.
     */
    public static int px2dip(Context context, float px) {
        // At density 2.75, 100 px gives 36.36 + 0.5, truncated to 36 dp.
        return (int) (px / getScreenDensity(context) + 0.5f);
    }
}
