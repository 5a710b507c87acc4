package com.tencent.assistant.manager;

/**
 * Listener for low-memory events, registered with ManagerRegistry.
 */
public class MemoryMonitor {

    public interface MemoryListener {
        void onLowMemory();
    }
}
