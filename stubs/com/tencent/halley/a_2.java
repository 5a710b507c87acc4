/*
 * Stand-in for the halley download SDK that the app-wall SDK embeds (obfuscated names kept as its
 * callers use them): plain HTTP downloads on a small thread pool (see downloader/DownloaderImpl).
 * This class is its entry point: a(...) initialises the SDK with the host's context.
 */
package com.tencent.halley;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    /** Initialises the SDK (context, app id, package, device id, channel, configuration). */
    public static synchronized void a(Context context, String appId, String packageName, long deviceId,
            String channel, DownloaderConfig config) throws com.tencent.halley.a.a_2 {
        if (context == null) {
            throw new com.tencent.halley.a.a_2("halley: no context");
        }
        com.tencent.halley.downloader.DownloaderFactory.init(config);
    }
}
