/*
 * Stand-in for the Weibo share SDK (not to be had here): a request sent to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {
    public String transaction;

    /** Writes the request into the extras handed to the Weibo app. */
    abstract void toBundle(Bundle bundle);
}
