/*
 * Network details as a JCE struct: writeTo encodes netType and the two Wi-Fi strings, readFrom
 * decodes them, and display prints them.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The connection: kind (NetworkType value) and Wi-Fi ids. Fields travel under tags 0 to 2 in this order.
 */
public final class NetInfo extends JceStruct implements Cloneable {
    public int netType = 0;
    public String wifiBssid = "";
    public String wifiSsid = "";

    public NetInfo() {
    }

    /**
     * netType is written unconditionally. A null BSSID or SSID is left out of the stream, and the
     * reader sees it as a missing optional tag.
     */
    public void writeTo(JceOutputStream os) {
        os.write(netType, 0);
        if (wifiBssid != null) {
            os.write(wifiBssid, 1);
        }
        if (wifiSsid != null) {
            os.write(wifiSsid, 2);
        }
    }

    /**
     * Absent tags leave the fields at their current values, for example 0 and empty strings on a
     * new instance.
     */
    public void readFrom(JceInputStream is) {
        netType = is.read(netType, 0, false);
        wifiBssid = is.read(wifiBssid, 1, false);
        wifiSsid = is.read(wifiSsid, 2, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(netType, "netType");
        ds.display(wifiBssid, "wifiBssid");
        ds.display(wifiSsid, "wifiSsid");
    }
}
