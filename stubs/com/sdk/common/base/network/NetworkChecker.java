/*
 * Stand-in for the network checker of a common SDK library used by the app-wall SDK: the type of
 * the active network from ConnectivityManager (-1 when there is none).
 */
package com.sdk.common.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {
    private NetworkChecker() {
    }

    public static int getNetworkType(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isAvailable(int type) {
        return type >= 0;
    }
}
