/*
 * Both mount and unmount schedule the same background refresh of ApkStorageSelector's paths, so
 * the chosen directory follows the card's state. One instance is registered from
 * ApkStorageSelector's static initializer.
 */
package com.tencent.assistant.util;

import com.tencent.assistant.manager.SdCardMonitor;

final class StorageChangeListener implements SdCardMonitor.SdCardListener {
    StorageChangeListener() {
    }

    @Override // com.tencent.assistant.manager.SdCardMonitor.SdCardListener
    public void onSdCardMounted() {
        ApkStorageSelector.refreshPathAsync();
    }

    @Override // com.tencent.assistant.manager.SdCardMonitor.SdCardListener
    public void onSdCardUnmounted() {
        ApkStorageSelector.refreshPathAsync();
    }
}
