/*
 * Keeps one static listener list and the last seen connection kind; each connectivity broadcast
 * detects the kind again through the net package's NetworkMonitor and calls the listeners only
 * when the kind differs from the last one.
 */
package com.tencent.assistant.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.net.NetworkType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity broadcasts and tells the listeners when the connection is lost, comes back
 * or changes its kind (e.g. Wi-Fi to mobile). The receiver is registered with the first listener.
 */
public class NetworkMonitor {

    public interface NetworkChangeListener {
        void onConnected(NetworkType type);

        void onDisconnected(NetworkType lastType);

        void onConnectivityChanged(NetworkType fromType, NetworkType toType);
    }

    private static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<NetworkChangeListener>();
    /**
     * Seeded when the receiver is registered, so the first broadcast compares with the state at
     * registration, not with null.
     */
    private static NetworkType lastType;
    private static BroadcastReceiver receiver;

    public static synchronized void addListener(NetworkChangeListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (receiver == null) {
            Context context = SdkContext.getInstance().getContext2();
            // Without a context the listener stays in the list, and a later addListener registers
            // the receiver.
            if (context == null) {
                return;
            }
            lastType = currentType();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onConnectivityBroadcast();
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static NetworkType currentType() {
        // Refreshing here also replaces the shared snapshot that getNetworkInfo returns to other
        // callers.
        com.tencent.assistant.net.NetworkMonitor.refreshNetworkInfo();
        return com.tencent.assistant.net.NetworkMonitor.getNetworkInfo().apn;
    }

    static synchronized void onConnectivityBroadcast() {
        NetworkType previous = lastType;
        NetworkType current = currentType();
        lastType = current;
        // An unchanged kind, such as WIFI after a Wi-Fi reconnect, notifies no one.
        if (current == previous) {
            return;
        }
        // WIFI to NONE calls onDisconnected(WIFI); NONE or null to NET calls onConnected(NET);
        // WIFI to NET calls onConnectivityChanged(WIFI, NET).
        for (NetworkChangeListener l : listeners) {
            if (current == NetworkType.NONE) {
                l.onDisconnected(previous);
            } else if (previous == NetworkType.NONE || previous == null) {
                l.onConnected(current);
            } else {
                l.onConnectivityChanged(previous, current);
            }
        }
    }
}
