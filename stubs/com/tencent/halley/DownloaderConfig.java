/*
 * Stand-in for the halley download SDK (see a_2): its configuration, the number of downloads that
 * run at once. The second number (tries of a download before it fails) has no use here: this
 * stand-in tries each download once.
 */
package com.tencent.halley;

public final class DownloaderConfig {
    public final int maxRunning;

    public DownloaderConfig(int maxRunning, int maxTries) {
        this.maxRunning = Math.max(1, maxRunning);
    }
}
