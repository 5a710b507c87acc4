/*
 * Stand-in for the Baidu native-ad SDK (a third-party ad network, not to be had here): it never has an ad. makeRequest
 * answers onNativeFail(NO_AD) on the main thread, as the network does when it has no fill.
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode code);
    }

    private BaiduNativeNetworkListener mListener;

    public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
        mListener = listener;
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaiduNativeNetworkListener l = mListener;
                if (l != null) {
                    l.onNativeFail(NativeErrorCode.NO_AD);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
