package com.tencent.assistant.thumbnail;

/**
 * class PersistTask, persists the last used data of each cache with a positive capacity to its file: .dirinfo
 */
class PersistTask implements Runnable {
    final ThumbnailDownloader cacheGroup;
    PersistTask(ThumbnailDownloader cacheGroup) {
        super();
        this.cacheGroup = cacheGroup;
    }
    public void run() {
        // Walks the 11 cache slots, skipping those whose capacity is zero or negative.
        for (int index = 0; index < 11; index++) {
            if (ThumbnailDownloader.configs[index].capacity <= 0) {
                continue;
            }
            // persistLastUsage itself returns early for caches not yet ready.
            this.cacheGroup.caches[index].flushDiskCache();
        }
    }
}
