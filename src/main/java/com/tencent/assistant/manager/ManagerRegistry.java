/*
 * A process-wide hub for listeners: network listeners go straight to NetworkMonitor's shared list,
 * memory listeners stay here until releaseMemory calls them, and storage listeners get a media
 * broadcast receiver that is registered once. The copy-on-write lists let callbacks iterate while
 * other threads add listeners.
 */
package com.tencent.assistant.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.assistant.SdkContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the SDK's modules register for network, memory and storage events. releaseMemory (and
 * onError, called after a failed allocation) asks the memory listeners to drop their caches.
 */
public class ManagerRegistry {
    private static ManagerRegistry instance;

    private final List<MemoryMonitor.MemoryListener> memoryListeners = new CopyOnWriteArrayList<MemoryMonitor.MemoryListener>();
    private final List<SdCardMonitor.SdCardListener> sdCardListeners = new CopyOnWriteArrayList<SdCardMonitor.SdCardListener>();
    private BroadcastReceiver sdCardReceiver;

    public static synchronized ManagerRegistry getInstance() {
        if (instance == null) {
            instance = new ManagerRegistry();
        }
        return instance;
    }

    public void registerNetworkListener(NetworkMonitor.NetworkChangeListener listener) {
        NetworkMonitor.addListener(listener);
    }

    public void registerMemoryListener(MemoryMonitor.MemoryListener listener) {
        // Null and an already registered listener are ignored, so each one is called once per
        // release.
        if (listener != null && !memoryListeners.contains(listener)) {
            memoryListeners.add(listener);
        }
    }

    public synchronized void addSdCardListener(SdCardMonitor.SdCardListener listener) {
        if (listener == null || sdCardListeners.contains(listener)) {
            return;
        }
        sdCardListeners.add(listener);
        Context context = SdkContext.getInstance().getContext2();
        // The receiver is registered with the first listener that finds a context; without one the
        // listener is still kept, and a later add registers the receiver.
        if (sdCardReceiver == null && context != null) {
            sdCardReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the mounted action counts as mounted; unmounted and removed both call
                    // onSdCardUnmounted.
                    boolean mounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
                    for (SdCardMonitor.SdCardListener l : sdCardListeners) {
                        if (mounted) {
                            l.onSdCardMounted();
                        } else {
                            l.onSdCardUnmounted();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            // Media broadcasts carry a file: URI of the mount point, so the filter must name that
            // scheme to match them.
            filter.addDataScheme("file");
            context.registerReceiver(sdCardReceiver, filter);
        }
    }

    public void releaseMemory() {
        // Listeners are called on the caller's thread, in registration order.
        for (MemoryMonitor.MemoryListener l : memoryListeners) {
            l.onLowMemory();
        }
    }

    public void onError() {
        releaseMemory();
    }
}
