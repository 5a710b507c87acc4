package com.obrilor.video.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络监听: listens to the system's connectivity broadcasts and tells every observer the new
 * state.
 */
public class FSNetMonitor {
    private static final String TAG = "FSNetMonitor";
    private static FSNetMonitor instance = null;

    private final List<FSNetObserver> observers = new ArrayList<FSNetObserver>();
    private Context mContext = null;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                notifyObservers(getNetAction(context));
            }
        }
    };

    private FSNetMonitor() {
    }

    public static synchronized FSNetMonitor getInstance() {
        if (instance == null) {
            instance = new FSNetMonitor();
        }
        return instance;
    }

    /**
     * Starts listening. A second call before destory keeps the first registration.
     */
    public synchronized void init(Context context) {
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Stops listening; the observers stay registered for a later init.
     */
    public synchronized void destory() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                FSLogcat.e(TAG, "unregister failed", e);
            }
            mContext = null;
        }
    }

    /**
     * Adding the same observer twice has no effect.
     */
    public void addObserver(FSNetObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void delObserver(FSNetObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    static FSNetObserver.NetAction getNetAction(Context context) {
        boolean available = FSDevice.Network.isAvailable(context);
        boolean wifi = available && FSDevice.Network.getType(context) == FSDevice.Network.Type.WIFI;
        return new FSNetObserver.NetAction(available, wifi);
    }

    /**
     * Observers are called on a copy of the list, so one may add or remove observers from its
     * callback; an exception in one does not keep the others from being told.
     */
    private void notifyObservers(FSNetObserver.NetAction action) {
        FSNetObserver[] copy;
        synchronized (observers) {
            copy = observers.toArray(new FSNetObserver[observers.size()]);
        }
        FSLogcat.d(TAG, "network changed: " + action);
        for (FSNetObserver observer : copy) {
            try {
                observer.notify(action);
            } catch (Exception e) {
                FSLogcat.e(TAG, "observer failed", e);
            }
        }
    }
}
