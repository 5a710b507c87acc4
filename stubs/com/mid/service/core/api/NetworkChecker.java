/*
 * Stand-in for the MID (device id) service SDK used by the app-wall SDK. The real service asks its
 * server for a device id; this one makes a random id once and keeps it in the app's preferences,
 * so the same device keeps the same id.
 */
package com.mid.service.core.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class NetworkChecker {
    private NetworkChecker() {
    }

    /** This stand-in logs nothing. */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, NetworkCallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.onFailure(-1, "no context");
            }
            return;
        }
        String mid = getMid(context);
        if (callback != null) {
            callback.onSuccess(mid);
        }
    }

    public static synchronized String getMid(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("mid_standin", Context.MODE_PRIVATE);
        String mid = sp.getString("mid", null);
        if (mid == null) {
            mid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("mid", mid).apply();
        }
        return mid;
    }
}
