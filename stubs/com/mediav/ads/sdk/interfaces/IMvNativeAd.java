/*
 * Stand-in for the MediaV native-ad SDK (a third-party ad network, not to be had here): one ad of a fill; the
 * stand-in never fills, so nothing creates one.
 */
package com.mediav.ads.sdk.interfaces;

import org.json.JSONObject;

public interface IMvNativeAd {
    JSONObject getContent();

    void onAdClicked();

    void onAdShowed();
}
