/*
 * Stand-in for the halley download SDK (see com.tencent.halley.a_2): hands out the one downloader.
 */
package com.tencent.halley.downloader;

import com.tencent.halley.DownloaderConfig;

public final class DownloaderFactory {
    private static DownloaderImpl sDownloader;
    private static DownloaderConfig sConfig = new DownloaderConfig(2, 2);

    private DownloaderFactory() {
    }

    public static synchronized void init(DownloaderConfig config) {
        if (config != null) {
            sConfig = config;
        }
    }

    public static synchronized a_2 getDownloader() {
        if (sDownloader == null) {
            sDownloader = new DownloaderImpl(sConfig);
        }
        return sDownloader;
    }
}
