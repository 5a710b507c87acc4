/*
 * Adapts ListenerRegistry.MemoryListener to NetworkMonitor's listener: connected, lost and
 * switched events map one to one.
 */
package com.tencent.assistant.manager;

import com.tencent.assistant.net.NetworkType;

/**
 * Hands connection changes to ListenerRegistry.MemoryListener listeners (through NetworkMonitor).
 * The listeners are held for the life of the process.
 */
public class NetworkManager {
    private static NetworkManager instance;

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void registerListener(final ListenerRegistry.MemoryListener listener) {
        if (listener == null) {
            return;
        }
        // A new adapter is made per call, so NetworkMonitor's duplicate check never matches it,
        // and registering the same listener twice makes it hear each event twice; a null listener
        // is ignored.
        NetworkMonitor.addListener(new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onConnected(NetworkType type) {
                listener.onNetworkConnected(type);
            }

            @Override
            public void onDisconnected(NetworkType lastType) {
                listener.onNetworkUnavailable(lastType);
            }

            @Override
            public void onConnectivityChanged(NetworkType fromType, NetworkType toType) {
                listener.onNetworkSwitched(fromType, toType);
            }
        });
    }
}
