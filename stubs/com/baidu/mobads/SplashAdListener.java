/*
 * Stand-in for the Baidu splash-ad SDK (a third-party ad network, not to be had here): its listener.
 */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdFailed(String reason);

    void onAdDismissed();
}
