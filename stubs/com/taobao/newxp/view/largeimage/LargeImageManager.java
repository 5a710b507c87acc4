/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): large-image ads; it
 * never has an ad: incubate answers onComplete with status 0 (no fill) on the main thread and
 * getProduct gives null.
 */
package com.taobao.newxp.view.largeimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LargeImageManager {

    public interface IncubatedListener {
        void onComplete(int statusCode, LargeImage largeImage, String msg);
    }

    private IncubatedListener mListener;

    public LargeImageManager(Context context) {
    }

    public void init(String slot) {
    }

    public void setIncubatedListener(IncubatedListener listener) {
        mListener = listener;
    }

    public void incubate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(0, null, "no ad");
                }
            }
        });
    }

    public LargeImage getProduct() {
        return null;
    }
}
