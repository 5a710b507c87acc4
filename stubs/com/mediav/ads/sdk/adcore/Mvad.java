/*
 * Stand-in for the MediaV native-ad SDK (a third-party ad network, not to be had here): it never has an ad. The loader it
 * makes answers onNativeAdLoadFailed on the main thread.
 */
package com.mediav.ads.sdk.adcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;

public class Mvad {

    public static IMvNativeAdLoader initNativeAdLoader(Context context, String adSpaceId,
                                                       final IMvNativeAdListener listener, boolean isTest) {
        return new IMvNativeAdLoader() {
            @Override
            public void loadAds() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNativeAdLoadFailed();
                        }
                    }
                });
            }
        };
    }
}
