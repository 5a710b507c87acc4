package com.tencent.assistant.manager;

/**
 * Listener for the external storage being mounted or removed, registered with ManagerRegistry.
 */
public class SdCardMonitor {

    public interface SdCardListener {
        void onSdCardMounted();

        void onSdCardUnmounted();
    }
}
