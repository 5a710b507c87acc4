/*
 * Detects the active connection and sorts it into NONE, WIFI, WAP or NET, with Wi-Fi names, system
 * type and operator code, as a static snapshot. getNetworkInfo detects only while the snapshot is
 * still UN_DETECT; after that, it and the isWifi, isNet and isWap checks return the cached
 * snapshot until refreshNetworkInfo runs again.
 */
package com.tencent.assistant.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.assistant.SdkContext;

/**
 * Queries of the current connection. getNetworkInfo keeps the last detected snapshot;
 * refreshNetworkInfo detects again.
 */
public class NetworkMonitor {
    /**
     * Replaced as a whole by each refresh, so a caller holding an older snapshot sees consistent,
     * if stale, values.
     */
    private static NetworkInfo2 info = new NetworkInfo2();

    private static NetworkInfo activeNetwork() {
        Context context = SdkContext.getInstance().getContext2();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo active = activeNetwork();
        return active != null && active.isConnected();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo active = activeNetwork();
        // Unlike isConnected this also requires isAvailable; both read the system's state live,
        // not the snapshot.
        return active != null && active.isAvailable() && active.isConnected();
    }

    public static synchronized NetworkInfo2 getNetworkInfo() {
        if (info.apn == NetworkType.UN_DETECT) {
            refreshNetworkInfo();
        }
        return info;
    }

    public static synchronized void refreshNetworkInfo() {
        // Built aside and assigned at the end, so readers never see a half-filled snapshot.
        NetworkInfo2 detected = new NetworkInfo2();
        NetworkInfo active = activeNetwork();
        Context context = SdkContext.getInstance().getContext2();
        // A network that exists but isn't connected counts as NONE yet still records its system
        // type below; with no active network, networkType stays -1.
        if (active == null || !active.isConnected()) {
            detected.apn = NetworkType.NONE;
        } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            detected.apn = NetworkType.WIFI;
            try {
                // context is not null here, because activeNetwork returns null without one.
                WifiInfo wifi = ((WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if (wifi != null) {
                    detected.wifiBssid = wifi.getBSSID() == null ? "" : wifi.getBSSID();
                    detected.wifiSsid = wifi.getSSID() == null ? "" : wifi.getSSID();
                }
            } catch (RuntimeException e) {
                // no wifi details without the permission
            }
        } else {
            // a mobile connection through an operator proxy is a WAP access point
            detected.isWap = !TextUtils.isEmpty(Proxy.getDefaultHost());
            detected.apn = detected.isWap ? NetworkType.WAP : NetworkType.NET;
        }
        if (active != null) {
            detected.networkType = active.getType();
        }
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing operator keeps the default "".
            if (tm != null && tm.getNetworkOperator() != null) {
                detected.networkOperator = tm.getNetworkOperator();
            }
        }
        // netType always mirrors apn.
        detected.netType = detected.apn;
        info = detected;
    }

    public static boolean isWifi() {
        return getNetworkInfo().apn == NetworkType.WIFI;
    }

    public static boolean isNet() {
        return getNetworkInfo().apn == NetworkType.NET;
    }

    public static boolean isWap() {
        return getNetworkInfo().apn == NetworkType.WAP;
    }
}
