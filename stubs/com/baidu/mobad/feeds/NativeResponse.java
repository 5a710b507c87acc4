/*
 * Stand-in for the Baidu native-ad SDK (a third-party ad network, not to be had here): one ad of a fill; the stand-in
 * never fills, so nothing creates one.
 */
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getIconUrl();

    String getImageUrl();

    String getTitle();

    String getDesc();

    boolean isDownloadApp();

    void handleClick(View view);

    void recordImpression(View view);
}
