package com.tencent.assistant.thumbnail;

/**
 * class ScanTask, scans the directory of each cache with a positive capacity
 */

class ScanTask implements Runnable {
    final ThumbnailDownloader cacheGroup;
    ScanTask(ThumbnailDownloader cacheGroup) {
        super();
        this.cacheGroup = cacheGroup;
    }
    public void run() {
        // Walks the 11 cache slots, skipping those with non-positive capacity.
        for (int index = 0; index < 11; index++) {
            if (ThumbnailDownloader.configs[index].capacity <= 0) {
                continue;
            }
            // New files only join lastUsageMap; usageOrder is not rebuilt and nothing is trimmed.
            this.cacheGroup.caches[index].scanDirectory();
        }
    }
}
