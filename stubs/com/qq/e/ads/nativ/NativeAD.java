/*
 * Stand-in for the Tencent GDT native-ad SDK (a third-party ad network, not to be had here): it never has an ad. loadAD
 * answers onNoAD on the main thread.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeAD {

    /** the network's "no fill" error code */
    private static final int ERROR_NO_AD = 501;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ad);
    }

    private final NativeAdListener mListener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAD(ERROR_NO_AD);
                }
            }
        });
    }
}
