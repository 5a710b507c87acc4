package com.obrilor.video.config;

import android.content.Context;

import com.obrilor.video.util.FSDevice;

/**
 * 应用信息: what requests and reports say about this app and device (type, version, udid,
 * channel, MAC), plus whether the main screen is up.
 */
public class FSApp {
    private static final String NO_MAC = "000000000000";
    /**
     * What newer Android versions report instead of the real MAC.
     */
    private static final String HIDDEN_MAC = "020000000000";
    private static FSApp instance = null;

    public enum NetType {
        WIFI, MOBILE, UNKNOWN
    }

    private Context mContext = null;
    private String type = null;
    private String version = null;
    private String fudid = null;
    private String sid = null;
    private String canonialType = null;
    private String mac = null;
    /**
     * Optional partner id; no build of this app sets one, so requests leave it out.
     */
    private String partner = null;
    private volatile boolean mainStartted = false;

    private FSApp() {
    }

    public static synchronized FSApp getInstance() {
        if (instance == null) {
            instance = new FSApp();
        }
        return instance;
    }

    /**
     * FSPreference must be initialised first: the last MAC read is kept there for the times the
     * device gives none (Wi-Fi off).
     *
     * @param type    app type name, FSAppType.getName()
     * @param version version name
     * @param fudid   FSUdid.get()
     * @param sid     channel id
     */
    public void init(Context context, String type, String version, String fudid, String sid) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.type = type;
        this.version = version;
        this.fudid = fudid;
        this.sid = sid;
        this.mac = null;
        getMac();
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getFudid() {
        return fudid;
    }

    /**
     * The channel id the app was given.
     */
    public String getSid() {
        return sid;
    }

    public String getPartner() {
        return partner;
    }

    public String getCanonialType() {
        return canonialType;
    }

    public void setCanonialType(String canonialType) {
        this.canonialType = canonialType;
    }

    /**
     * The device's MAC as 12 lower-case hex digits. While the device gives none (or hides it),
     * the last one read is used, and "000000000000" if there never was one; a real one read
     * later replaces it.
     */
    public synchronized String getMac() {
        if (mac == null || NO_MAC.equals(mac)) {
            String current = mContext == null ? null : FSDevice.Wifi.getMacAddress(mContext);
            if (current != null && !NO_MAC.equals(current) && !HIDDEN_MAC.equals(current)) {
                mac = current;
                FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MAC, current);
            } else {
                mac = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MAC);
            }
        }
        return mac;
    }

    public NetType getCurrentNetType() {
        if (mContext == null || !FSDevice.Network.isAvailable(mContext)) {
            return NetType.UNKNOWN;
        }
        switch (FSDevice.Network.getType(mContext)) {
            case WIFI:
                return NetType.WIFI;
            case MOBILE:
                return NetType.MOBILE;
            default:
                return NetType.UNKNOWN;
        }
    }

    public boolean isMainStartted() {
        return mainStartted;
    }

    public void setMainStartted(boolean mainStartted) {
        this.mainStartted = mainStartted;
    }
}
