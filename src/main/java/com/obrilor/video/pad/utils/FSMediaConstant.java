/*
 * Static display metrics with 1280x800 defaults. obtainDisplayMetrics fills them once from an
 * Activity, and the width ratio is used by FSCount.getMediaRightWidth. The class also holds key
 * strings, layout ratios and a mutable play type.
 */
package com.obrilor.video.pad.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.obrilor.video.pad.R;

public class FSMediaConstant {
    public static int windowWidth = 1280;

    public static int windowHeight = 800;

    public static float windowDensity = 1.0f;

    /**
     * 160 dpi is the density that matches windowDensity 1.0, so the two defaults agree.
     */
    public static float windowDensityDpi = 160.0f;
    public static float windowScaledDensity = 1.0f;
    public final static int DEFAULTWIDTH = 1280;
    public final static int DEFAULTHEIGHT = 800;

    /**
     * Each ratio is the window size divided by the 1280x800 default, so 1.0 until metrics are
     * read.
     */
    public static float windowWidthRatio = 1.0f;
    public static float windowHeightRatio = 1.0f;
    /**
     * Used until the theme's actionBarSize resolves to a positive pixel height.
     */
    public static int actionBarHeight = 56;

    public final static String CHANNELID = "cId";
    public final static String CHANNELCODE = "cCode";
    public final static String MEDIAID = "mId";
    public final static String VIDEOID = "vId";
    public final static String PLAYTIME = "playTime";
    public final static String ENTERENTITY = "enterEntity";

    public final static String TYPE = "mtype";
    public final static String MTYPE = "media";
    public final static String VTYPE = "video";
    public final static String MID = "mid";

    public final static String EPISODENUM = "eNum";
    public final static String EPISODEID = "eId";
    public final static int MEPISODENUM = 100; 

    public static float TVWHRATIO = 1.25f;
    public static int MEDIARIGHTTVNUM = 5;

    public static int MEDIARALATEDNUM = 2;

    public final static String LIVETV = "mTv";

    public final static String SHOWGRID = "grid";
    public final static String SHOWLIST = "list";

    public final static int SMALLPLAYERWIDTH = 840;
    /**
     * About 1.778, the width-to-height ratio of the small player.
     */
    public final static float SMALLPLAYERRATIO = 16f / 9f;
    public final static int MOVIEMAXNUM = 100;

    /**
     * 520 / 1280 = 0.40625 and 576 / 800 = 0.72, so these ratios match the dialog sizes at the
     * default window size.
     */
    public final static float DIALOGWIDTHRATIO = 0.40625f;
    public final static float DIALOGHEIGHTRATIO = 0.72f;
    public final static int DIALOGHEIGHT = 576;
    public final static int DIALOGWIDTH = 520;

    public final static float VIMAGEWHRATIO = 0.7142f;
    public final static float HIMAGEWHRATIO = 16.0f/9.0f;

    public final static String ENTRYTYPE = "entryType";
    
    public static int COMMENT_MAXLENGTH = 500;
    
    public final static int PLAYMEDIA = 1;
    
    public final static int PLAYVIDEO = 2;
    
    /**
     * Stays null until setPlayType is called.
     */
    public static String PlayType = null;
    
    public static boolean isSet = false;
    
    public static String getPlayType() {
        return PlayType;
    }

    public static void setPlayType(String playType) {
        PlayType = playType;
    }

    /**
     * Runs only while isSet is false. Because isSet is set last, an exception leaves the defaults
     * in place and lets a later call try again. Example: a 1920x1200 display gives both ratios
     * 1.5. widthPixels follows the current orientation.
     */
    public static void obtainDisplayMetrics(Activity activity) {
        if (!isSet) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                windowDensity = dm.density;
                windowDensityDpi = dm.densityDpi;
                windowWidth = dm.widthPixels;
                windowHeight = dm.heightPixels;
                windowScaledDensity = dm.scaledDensity;
                windowWidthRatio = (float) windowWidth / (float) FSMediaConstant.DEFAULTWIDTH;
                windowHeightRatio = (float) windowHeight / (float) FSMediaConstant.DEFAULTHEIGHT;
                TypedValue value = new TypedValue();
                // complexToDimensionPixelSize converts the theme value to pixels for these
                // metrics; only a positive result replaces the default.
                if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
                    int actionHeight = TypedValue.complexToDimensionPixelSize(value.data, dm);
                    if (actionHeight > 0) {
                        actionBarHeight = actionHeight;
                    }
                }
                isSet = true;
            } catch (Exception e) {
            }
        }
    }
}
