/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): its context holder; init
 * has nothing to set up.
 */
package com.taobao.newxp.common;

import android.content.Context;

public class AlimmContext {

    private static final AlimmContext sInstance = new AlimmContext();

    public static AlimmContext getAliContext() {
        return sInstance;
    }

    public void init(Context context) {
    }
}
