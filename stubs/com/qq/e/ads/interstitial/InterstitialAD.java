/*
 * Stand-in for the Tencent GDT interstitial-ad SDK (a third-party ad network, not to be had here): it never has an
 * ad. loadAD answers onNoAD on the main thread; there is never a popup to show or close.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {

    /** the network's "no fill" error code */
    private static final int ERROR_NO_AD = 501;

    private InterstitialADListener mListener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(InterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAD(ERROR_NO_AD);
                }
            }
        });
    }

    public void showAsPopupWindow(Activity activity) {
    }

    public void closePopupWindow() {
    }
}
