/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): its context holder; init
 * keeps the application context.
 */
package com.taobao.newxp.common;

import android.content.Context;

public class AlimmContext {

    private static final AlimmContext sInstance = new AlimmContext();

    private Context mContext;

    public static AlimmContext getAliContext() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }
}
