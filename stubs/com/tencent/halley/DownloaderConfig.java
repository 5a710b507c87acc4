/*
 * Stand-in for the halley download SDK (see a_2): its configuration, the number of downloads that
 * run at once and the number of tries of a download before it fails.
 */
package com.tencent.halley;

public final class DownloaderConfig {
    public final int maxRunning;
    public final int maxTries;

    public DownloaderConfig(int maxRunning, int maxTries) {
        this.maxRunning = Math.max(1, maxRunning);
        this.maxTries = Math.max(1, maxTries);
    }
}
