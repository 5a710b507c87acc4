package com.tencent.assistant.thumbnail;

/**
 * Size of one thumbnail cache: memory budget in KB, number of files on disk (its capacity; 0 keeps
 * nothing on disk) and the share of memory it may take.
 */
class ThumbnailConfig {
    final String name;
    final int memoryKb;
    final int diskCount;
    final int memoryRatio;
    final int capacity;

    ThumbnailConfig(String name, int memoryKb, int diskCount, int memoryRatio) {
        this.name = name;
        this.memoryKb = memoryKb;
        this.diskCount = diskCount;
        this.memoryRatio = memoryRatio;
        this.capacity = diskCount;
    }
}
