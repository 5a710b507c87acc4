/*
 * Screen metrics stored in portrait order. initScreenSize keeps the shorter side as mWidth and the
 * longer side as mHeight, and derives a 16:9 small height from mWidth. initFullScreenWidth keeps
 * the longer side and scales the inner width from a 450-per-800 base. Each flag is set only in one
 * orientation, so a call in the other orientation recomputes next time.
 */
package com.obrilor.video.pad.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class FSMediaScreen {
    public static int mWidth = 800;
    public static int mHeight = 1280;
    public static int mSmallHeight = 450;
    public static float mDensity = 2.0f;
    public static float mScaledDensity = 2.0f;
    public static int mFullScreenWidth = 1280;

    public static boolean isSet = false;
    public static boolean isFullScreenSet = false;

    public static int mInnerWidth = 600;
    public static float mInnerWidthRatio = 1.0f;

    private static int mDefaultWidth = 800;
    private static int mDefaultInnerWidth = 450;

    public static void initScreenSize(Activity context) {
        if (!isSet && context != null) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // In landscape the sides are swapped and isSet stays false, so a later call runs this
            // again.
            if (dm.widthPixels > dm.heightPixels) {
                mWidth = dm.heightPixels;
                mHeight = dm.widthPixels;
                isSet = false;
            } else {
                mWidth = dm.widthPixels;
                mHeight = dm.heightPixels;
                isSet = true;
            }
            mDensity = dm.density;
            mScaledDensity = dm.scaledDensity;
            // Example: mWidth 1080 gives 9720 / 16 = 607.
            mSmallHeight = mWidth * 9 / 16;
        }
    }

    public static void initFullScreenWidth(Activity context) {
        if (!isFullScreenSet && context != null) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // In portrait the height is taken as the full-screen width and isFullScreenSet stays
            // false.
            if (dm.widthPixels < dm.heightPixels) {
                mFullScreenWidth = dm.heightPixels;
                isFullScreenSet = false;
            } else {
                mFullScreenWidth = dm.widthPixels;
                isFullScreenSet = true;
            }
            // Multiplying before dividing keeps precision: a full width of 1920 gives an inner
            // width of 1080 and a ratio of 2.4.
            mInnerWidth = mDefaultInnerWidth * mFullScreenWidth/mDefaultWidth;
            mInnerWidthRatio = 1.0f * mFullScreenWidth/mDefaultWidth;
        }
    }
}
