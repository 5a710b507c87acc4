/*
 * Holds share-UI sizes in mutable static fields that other code reads after calling one of the two
 * init methods. Before any call, the fields keep defaults based on a 480x800 window with density
 * 2. initVerticalScreenDimens stores the real screen size and densities and works out how far the
 * screen is scaled from that reference size. initHorizontalScreenSize separately records a full
 * width, a content width and a margin ratio.
 */
package com.obrilor.share;

import com.obrilor.video.logger.FSLogcat;

public class FSShareDimens
{

    private static final String TAG = "FSShareDimens";
    private final static int WINDOW_WIDTH = 480;
    private final static int WINDOW_HEIGHT = 800;

    public static int mWindowWidth = WINDOW_WIDTH, mWindowHeigt = WINDOW_HEIGHT;
    // The height and width of the share item layout ratio.
    public static float mHeightWidthRatio = 0.22888888F;
    public static float mItemImageWidthHeightRatio = 1.755814F;
    // Scale the current window height and 800 high window;
    public static float mWindowWidthRatio = 1f, mWindowHeigtRatio = 1f;
    public static float mScreenDensity = 2f, mScaleDensity = 2f;// default is 2

    public static void initVerticalScreenDimens(int screenWidth, int screenHeigt, float screenDensity, float scaledDensity)
    {
        mWindowWidth = screenWidth;
        mWindowHeigt = screenHeigt;
        mScaleDensity = scaledDensity;
        mScreenDensity = screenDensity;
        // Float division keeps the fraction: a 720x1280 screen gives a height ratio of 1280/800 =
        // 1.6 and a width ratio of 720/480 = 1.5.
        mWindowHeigtRatio = mWindowHeigt / ((float) WINDOW_HEIGHT);
        mWindowWidthRatio = mWindowWidth / ((float) WINDOW_WIDTH);
        FSLogcat.d(TAG, "mWindowWidth=" + mWindowWidth + "mWindowHeigt=" + mWindowHeigt + "mScaleDensity=" + mScaleDensity + "mScreenDensity=" +
                mScreenDensity + "mWindowHeigtRatio=" + mWindowHeigtRatio + "mWindowWidthRatio=" + mWindowWidthRatio);
    }

    public static int mInnerWidth, mFullScreenWidth;
    public static float mInnerWidthRatio;

    public static void initHorizontalScreenSize(int fullScreenWidth, int conentWidth, float conentContainerMarginRatio)
    {
        mInnerWidth = conentWidth;
        mInnerWidthRatio = conentContainerMarginRatio;
        mFullScreenWidth = fullScreenWidth;
        FSLogcat.d(TAG, "mInnerWidth=" + mInnerWidth + "mInnerWidthRatio=" + mInnerWidthRatio + "mFullScreenWidth=" + mFullScreenWidth);
    }

}
