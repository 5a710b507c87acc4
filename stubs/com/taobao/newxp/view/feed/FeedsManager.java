/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): feed ads; it never has an ad:
 * incubate answers onComplete with status 0 (no fill) on the main thread and getProduct gives
 * null.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FeedsManager {

    public interface IncubatedListener {
        void onComplete(int status, String slot);

        void onClick();
    }

    private final List<String> mSlots = new ArrayList<String>();
    private IncubatedListener mListener;

    public FeedsManager(Context context) {
    }

    public void addMaterial(String slot) {
        mSlots.add(slot);
    }

    public void setIncubatedListener(IncubatedListener listener) {
        mListener = listener;
    }

    public void incubate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String slot : mSlots) {
                    if (mListener != null) {
                        mListener.onComplete(0, slot);
                    }
                }
            }
        });
    }

    public Feed getProduct(String slot) {
        return null;
    }
}
