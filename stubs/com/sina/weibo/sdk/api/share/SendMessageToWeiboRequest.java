/*
 * Stand-in for the Weibo share SDK (not to be had here): a share request of one media object.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override
    void toBundle(Bundle bundle) {
        if (message != null && message.mediaObject != null) {
            WeiboShareAPIImpl.putVideo(bundle, message.mediaObject);
        }
    }
}
