/*
 * Stand-in for the Tencent GDT splash-ad SDK (a third-party ad network, not to be had here): its listener.
 */
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADPresent();

    void onNoAD(int errorCode);

    void onADDismissed();
}
