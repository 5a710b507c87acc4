/*
 * Stand-in for the MediaV native-ad SDK (a third-party ad network, not to be had here): its ad loader.
 */
package com.mediav.ads.sdk.interfaces;

public interface IMvNativeAdLoader {
    void loadAds();
}
