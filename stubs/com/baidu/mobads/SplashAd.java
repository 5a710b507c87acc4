/*
 * Stand-in for the Baidu splash-ad SDK (a third-party ad network, not to be had here): it never has an ad. Creating one answers
 * onAdFailed on the main thread and leaves the container empty.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    public enum SplashType {
        REAL_TIME, CACHE
    }

    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String placeId,
                    boolean canClick, SplashType type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed("no ad");
                }
            }
        });
    }
}
