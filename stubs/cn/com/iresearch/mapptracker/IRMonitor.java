/*
 * Stand-in for the iResearch usage-tracking SDK (analytics, not to be had here): it keeps the app
 * key and user id it is started with and the resumed/paused state, and sends nothing.
 */
package cn.com.iresearch.mapptracker;

import android.content.Context;

public class IRMonitor {

    private static IRMonitor sInstance;

    private String mAppKey;
    private String mUid;
    private boolean mResumed;

    private IRMonitor() {
    }

    public static synchronized IRMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IRMonitor();
        }
        return sInstance;
    }

    public void Init(String appKey, String uid, boolean debug) {
        mAppKey = appKey;
        mUid = uid;
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }
}
