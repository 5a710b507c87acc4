/*
 * Stand-in for a device-id helper of an obfuscated library the app-wall SDK's downloader setup
 * calls: a number that stays the same for this device (from its Android id).
 */
package com.a.a.a.b;

import android.content.Context;
import android.provider.Settings;

public final class c {
    private c() {
    }

    public static long b(Context context) {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? 0L : id.hashCode() & 0xffffffffL;
    }
}
