/*
 * Stand-in for the MMA ad-measurement SDK (third-party ad measurement, not to be had here): init
 * has nothing to set up; exposures and clicks are accepted and sent nowhere.
 */
package cn.com.mma.mobile.tracking.api;

import android.content.Context;

public class Countly {

    private static Countly sInstance;

    private Countly() {
    }

    public static synchronized Countly sharedInstance() {
        if (sInstance == null) {
            sInstance = new Countly();
        }
        return sInstance;
    }

    public void init(Context context, String configUrl) {
    }

    public void onExpose(String url) {
    }

    public void onClick(String url) {
    }
}
