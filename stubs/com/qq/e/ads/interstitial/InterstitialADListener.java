/*
 * Stand-in for the Tencent GDT interstitial-ad SDK (a third-party ad network, not to be had here): its listener.
 */
package com.qq.e.ads.interstitial;

public interface InterstitialADListener {
    void onADReceive();

    void onNoAD(int errorCode);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
