package com.tencent.assistant.manager;

import com.tencent.assistant.net.NetworkType;

/**
 * Listener kinds registered with NetworkManager.
 */
public class ListenerRegistry {

    /** Connection lost, switched to another kind, or connected again. */
    public interface MemoryListener {
        void onNetworkUnavailable(NetworkType preType);

        void onNetworkSwitched(NetworkType preType, NetworkType currType);

        void onNetworkConnected(NetworkType currType);
    }
}
