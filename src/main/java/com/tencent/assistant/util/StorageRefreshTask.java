/*
 * Wraps ApkStorageSelector.refreshPaths as a Runnable for TaskExecutor.
 */
package com.tencent.assistant.util;

final class StorageRefreshTask implements Runnable {
    StorageRefreshTask() {
    }

    @Override
    public void run() {
        ApkStorageSelector.refreshPaths();
    }
}
