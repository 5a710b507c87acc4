/*
 * Stand-in for the Weibo share SDK (not to be had here): a share request of text, image and media.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    void toBundle(Bundle bundle) {
        if (multiMessage == null) {
            return;
        }
        if (multiMessage.textObject != null) {
            bundle.putString(WeiboShareAPIImpl.EXTRA_TEXT, multiMessage.textObject.text);
        }
        bundle.putBoolean(WeiboShareAPIImpl.EXTRA_HAS_IMAGE,
                multiMessage.imageObject != null && multiMessage.imageObject.image != null);
        if (multiMessage.mediaObject != null) {
            WeiboShareAPIImpl.putVideo(bundle, multiMessage.mediaObject);
        }
    }
}
