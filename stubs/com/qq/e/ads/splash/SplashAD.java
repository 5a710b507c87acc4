/*
 * Stand-in for the Tencent GDT splash-ad SDK (a third-party ad network, not to be had here): it never has an ad. Creating one
 * answers onNoAD on the main thread and leaves the container empty.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {

    /** the network's "no fill" error code */
    private static final int ERROR_NO_AD = 501;

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(ERROR_NO_AD);
                }
            }
        });
    }
}
