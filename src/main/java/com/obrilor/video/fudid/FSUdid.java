package com.obrilor.video.fudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备唯一标识 (fudid): 32 hex digits made from the device's MAC, device id and Android id. The
 * first id made is kept in its own preference file, so it stays the same for the life of the
 * install even when an identifier becomes readable (or unreadable) later.
 */
public class FSUdid {
    private static final String PREF_FILE = "fs_udid";
    private static final String PREF_KEY = "fudid";
    /**
     * Identifiers devices report when the real one is hidden; they tell no device apart.
     */
    private static final String[] PLACEHOLDER_IDS = {"unknown", "020000000000", "9774d56d682e549c"};

    private static FSUdid instance = null;
    private String udid = null;

    /**
     * What the id is made from; appType and channelId say which app build asks.
     */
    public static class Args {
        public final FSAppType appType;
        public final int channelId;
        public final String mac;
        public final String deviceId;
        public final String androidId;

        public Args(FSAppType appType, int channelId, String mac, String deviceId, String androidId) {
            this.appType = appType;
            this.channelId = channelId;
            this.mac = mac;
            this.deviceId = deviceId;
            this.androidId = androidId;
        }
    }

    private FSUdid() {
    }

    public static synchronized FSUdid getInstance() {
        if (instance == null) {
            instance = new FSUdid();
        }
        return instance;
    }

    /**
     * Reads the kept id, or makes and keeps one: from the identifiers in args that are real, or
     * from a random UUID when none is.
     */
    public synchronized void init(Context context, Args args) {
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String stored = sp.getString(PREF_KEY, null);
        if (!TextUtils.isEmpty(stored)) {
            udid = stored;
            return;
        }
        udid = make(args);
        sp.edit().putString(PREF_KEY, udid).commit();
    }

    /**
     * The id, or null before init.
     */
    public synchronized String get() {
        return udid;
    }

    static String make(Args args) {
        StringBuilder source = new StringBuilder();
        if (args != null) {
            for (String id : new String[]{args.mac, args.deviceId, args.androidId}) {
                if (isReal(id)) {
                    source.append(id.trim().toLowerCase(Locale.US));
                }
                source.append('|');
            }
        }
        if (source.toString().replace("|", "").length() == 0) {
            source.append(UUID.randomUUID().toString());
        }
        return md5(source.toString());
    }

    private static boolean isReal(String id) {
        if (TextUtils.isEmpty(id) || id.trim().replace("0", "").replace(":", "").length() == 0) {
            return false;
        }
        for (String placeholder : PLACEHOLDER_IDS) {
            if (placeholder.equalsIgnoreCase(id.trim().replace(":", ""))) {
                return false;
            }
        }
        return true;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }
}
