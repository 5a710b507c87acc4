package com.tencent.assistant.net;

/**
 * A snapshot of the connection, as NetworkMonitor last detected it.
 */
public class NetworkInfo2 {
    /** Kind of connection (UN_DETECT until detected). */
    public NetworkType apn = NetworkType.UN_DETECT;
    public NetworkType netType = NetworkType.UN_DETECT;
    public boolean isWap = false;
    /** Mobile operator code (MCC+MNC), "" without one. */
    public String networkOperator = "";
    /** The system's connection type (ConnectivityManager.TYPE_*), -1 without connection. */
    public int networkType = -1;
    public String wifiBssid = "";
    public String wifiSsid = "";
}
