/*
 * Stand-in for the Tencent GDT native-ad SDK (a third-party ad network, not to be had here): one ad of a fill; the
 * stand-in never fills, so nothing creates one.
 */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getIconUrl();

    String getImgUrl();

    String getTitle();

    String getDesc();

    boolean isAPP();

    void onClicked(View view);

    void onExposured(View view);
}
