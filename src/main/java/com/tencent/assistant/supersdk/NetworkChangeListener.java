/*
 * Restarts SDK initialization through TADownloadSdkManager.reInitialize whenever the network
 * connects or switches while the manager does not report INITED; losing the network does nothing.
 */
package com.tencent.assistant.supersdk;

import com.tencent.assistant.net.NetworkType;
import com.tencent.assistant.manager.ListenerRegistry;

class NetworkChangeListener implements ListenerRegistry.MemoryListener {
    NetworkChangeListener(TADownloadSdkManager manager) {
        this.manager = manager;
    }

    /**
     * The manager whose state is checked and re-initialized, set once at construction.
     */
    final TADownloadSdkManager manager;

    @Override
    public void onNetworkUnavailable(NetworkType preType) {
    }

    @Override
    public void onNetworkSwitched(NetworkType preType, NetworkType currType) {
        if (!manager.isInit()) { // 未初始化成功则重新初始化
            manager.reInitialize();
        }
    }

    @Override
    public void onNetworkConnected(NetworkType currType) {
        if (!manager.isInit()) {
            manager.reInitialize();
        }
    }
}
