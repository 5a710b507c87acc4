/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): the interstitial
 * view; it never has an ad: load answers ERROR on the main thread and the view stays empty.
 */
package com.taobao.munion.view.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.taobao.munion.controller.interstitial.AdBaseInfo;
import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;

public class MunionInterstitialView extends RelativeLayout {

    public enum InterstitialState {
        READY, CLOSE, ERROR
    }

    public interface OnStateChangeCallBackListener {
        void onStateChanged(InterstitialState state);
    }

    private OnStateChangeCallBackListener mStateListener;

    public MunionInterstitialView(Context context) {
        super(context);
    }

    public void setOnStateChangeCallBackListener(OnStateChangeCallBackListener listener) {
        mStateListener = listener;
    }

    public void setClickCallBackListener(MraidWebView.ClickCallBackListener listener) {
    }

    public void load(AdBaseInfo info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mStateListener != null) {
                    mStateListener.onStateChanged(InterstitialState.ERROR);
                }
            }
        });
    }

    public void close() {
        setVisibility(GONE);
    }
}
