/*
 * Integer size helpers that round a float product by adding 0.5 before truncating. The ratio and
 * fit helpers return 0 for a non-positive width or divisor.
 */
package com.obrilor.video.pad.utils;

public class FSCount {

    public static int getRealWidth(int width, int pdp) {
        return (int) (width - pdp + 0.5);
    }

    /**
     * width / num is integer division before the 0.5 is added, so 1280 and 6 give 213.
     */
    public static int getFitWidth(int width, int num) {
        if (width > 0 && num > 0) {
            return (int) ((width / num) + 0.5);
        } else {
            return 0;
        }
    }

    public static int getFitWidthRatio(int width, float ratio) {
        if (width > 0 && ratio > 0) {
            return (int) ((width * ratio) + 0.5);
        } else {
            return 0;
        }
    }

    /**
     * Computes the same result as getFitWidthRatio: 300 and 0.7142 give 214.26 + 0.5, which
     * truncates to 214.
     */
    public static int getFitHeight(int width, float ratio) {
        if (width > 0 && ratio > 0) {
            return (int) ((width * ratio) + 0.5);
        } else {
            return 0;
        }
    }

    /**
     * Window width minus the 840-pixel small player scaled by the window ratio, then minus wdp.
     * With the defaults this is 1280 - 840 = 440 before wdp is subtracted.
     */
    public static int getMediaRightWidth(int wdp) {
        int widthWithMiddle = FSMediaConstant.windowWidth - (int) (FSMediaConstant.SMALLPLAYERWIDTH * FSMediaConstant.windowWidthRatio + 0.5);
        return getRealWidth(widthWithMiddle, wdp);
    }

    public static int getSmallPlayerWidth(float width, float ratio) {
        float realWidth = width * ratio + 0.5f;
        return (int) realWidth;
    }

    /**
     * Status and action bar heights are removed before scaling, so only the remaining content
     * height is scaled.
     */
    public static int getSmallPlayerHeight(float height, float ratio, float statusbar, float actionbar) {
        float realHeight = (height - statusbar - actionbar) * ratio + 0.5f;
        return (int) realHeight;
    }
}
