/*
 * Stand-in for the MediaV native-ad SDK (a third-party ad network, not to be had here): its listener.
 */
package com.mediav.ads.sdk.interfaces;

import java.util.ArrayList;

public interface IMvNativeAdListener {
    void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> ads);

    void onNativeAdLoadFailed();
}
