/*
 * Stand-in for the WeChat open SDK (not to be had here): a shared video, by its page URL.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    private static final int LENGTH_LIMIT = 10240;

    public String videoUrl;

    @Override
    public boolean checkArgs() {
        return videoUrl != null && videoUrl.length() > 0 && videoUrl.length() <= LENGTH_LIMIT;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("_wxvideoobject_videoUrl", videoUrl);
    }
}
