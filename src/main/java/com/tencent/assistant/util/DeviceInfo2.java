/*
 * Holds static device facts and lookups: screen sides and density set by initScreenInfo, heap and
 * free-space figures, and telephony, Wi-Fi and settings identifiers read through the SDK context.
 * Identifier getters that need READ_PHONE_STATE return "" for single values or null for dual-SIM
 * arrays when the permission is missing or the lookup fails. The screen fields keep their zero
 * defaults until initScreenInfo runs, and its two flags can only be cleared, never set back to
 * true.
 */
package com.tencent.assistant.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.kapalaiadapter.KapalaiAdapterUtil;
import com.tencent.assistant.kapalaiadapter.MobileIssueSettings;
import com.tencent.assistant.oem.superapp.utils.TouchCompat;

import java.io.File;

public class DeviceInfo2 {
    /**
     * 0 until initScreenInfo runs; BitmapDecoder treats 0 as no scaling.
     */
    public static float density = 0.0f;
    private static boolean isHighDensity = true;
    public static boolean isSuperAppCapable = true;
    public static String model = null;
    public static int screenLongSide = 0;
    public static int screenShortSide = 0;
    static int sampleCounter = 0;

    public static void initScreenInfo(Context mContext) {
        int temp;
        // 1 and 2 are Configuration's portrait and landscape values; for any other value the sides
        // come from min and max.
        switch (mContext.getResources().getConfiguration().orientation) {
            case 1:
                screenShortSide = mContext.getResources().getDisplayMetrics().widthPixels;
                screenLongSide = mContext.getResources().getDisplayMetrics().heightPixels;
                break;
            case 2:
                screenShortSide = mContext.getResources().getDisplayMetrics().heightPixels;
                screenLongSide = mContext.getResources().getDisplayMetrics().widthPixels;
                break;
            default:
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                int height = mContext.getResources().getDisplayMetrics().heightPixels;
                screenShortSide = Math.min(width, height);
                screenLongSide = Math.max(width, height);
                break;
        }
        density = mContext.getResources().getDisplayMetrics().density;
        // The longer side is used for the threshold. For example, 480x854 at density 1.5 leaves
        // the high-density flag as it was, while 480x800 at density 1.0 clears it.
        if (screenShortSide > screenLongSide) {
            temp = screenShortSide;
        } else {
            temp = screenLongSide;
        }
        if (temp < 800 || density <= 1.0f) {
            isHighDensity = false;
        }
        // Requires SDK level 7 or higher and multi-touch support.
        if (TouchCompat.getSdkVersion() < 7 || !TouchCompat.hasMultiTouchSupport()) {
            isSuperAppCapable = false;
        }
    }

    /**
     * Returns 4 whatever the high-density flag holds.
     */
    public static int getSampleSize() {
        if (isHighDensity) {
        }
        return 4;
    }

    public static final int getMaxMemoryMb() {
        // Whole megabytes, truncated; for example, 201326592 bytes gives 192.
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
    }

    public static final float getMemoryScale() {
        // Ratio to a 48 MB heap; for example, 192 MB gives 4.0 and 24 MB gives 0.5.
        return ((float) getMaxMemoryMb()) / 48.0f;
    }

    public static long getDataFreeBytes() {
        long rlt;
        File dir = Environment.getDataDirectory();
        if (!dir.exists()) {
            // -1 when the data directory is missing; ApkStorageSelector's comparisons against
            // non-negative sizes then never prefer it.
            rlt = -1;
        } else {
            StatFs statfs = new StatFs(dir.getPath());
            // Both factors are widened to long before multiplying; in int, 4096 bytes times
            // 1,000,000 blocks would overflow.
            rlt = ((long) statfs.getBlockSize()) * ((long) statfs.getAvailableBlocks());
        }
        return rlt;
    }

    public static String getImei() {
        String imei = "";
        // Stays -1 if the check throws, which never equals PERMISSION_GRANTED (0), so the method
        // returns "".
        int isReadPhonePermissionGranted = -1;
        try {
            isReadPhonePermissionGranted = SdkContext.getInstance().getContext2().checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
        }
        if (isReadPhonePermissionGranted != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }
        try {
            imei = ((TelephonyManager) SdkContext.getInstance().getContext2().getSystemService("phone")).getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                return "";
            }
            return imei;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getImsi() {
        // Unlike getImei, this check sits outside a try, so an exception from it reaches the
        // caller.
        if (SdkContext.getInstance().getContext2().checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imsi = ((TelephonyManager) SdkContext.getInstance().getContext2().getSystemService("phone")).getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                return "";
            }
            return imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String[] getDualSimImsi() {
        String[] simIMSIInfo = null;
        if (SdkContext.getInstance().getContext2().checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            // The flag selects between two adapter lookups; a null or empty result and any
            // exception all become null.
            if (!MobileIssueSettings.isSupportDualSimIMEI) {
                simIMSIInfo = KapalaiAdapterUtil.getKAUInstance().getDualSimIMSIInfoMethod(SdkContext.getInstance().getContext2());
            } else {
                simIMSIInfo = KapalaiAdapterUtil.getKAUInstance().getDualSimIMSIInfoNormalMethod(SdkContext.getInstance().getContext2());
            }
            if (simIMSIInfo == null || simIMSIInfo.length == 0) {
                return null;
            }
            return simIMSIInfo;
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] getDualSimImei() {
        String[] simIMEIInfo = null;
        int isReadPhonePermissionGranted = -1;
        try {
            isReadPhonePermissionGranted = SdkContext.getInstance().getContext2().checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
        }
        if (isReadPhonePermissionGranted != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            if (!MobileIssueSettings.isSupportDualSimIMEI) {
                simIMEIInfo = KapalaiAdapterUtil.getKAUInstance().getDualSimIMEIInfoMethod(SdkContext.getInstance().getContext2());
            } else {
                simIMEIInfo = KapalaiAdapterUtil.getKAUInstance().getDualSimIMEIInfoNormalMethod(SdkContext.getInstance().getContext2());
            }
            if (simIMEIInfo == null || simIMEIInfo.length == 0) {
                return null;
            }
            return simIMEIInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false for a null array, an out-of-range index (the exception is caught) or a null or
     * empty element; for example, hasValueAt(new String[]{"a"}, 1) is false.
     */
    public static boolean hasValueAt(String[] infos, int index) {
        boolean z = true;
        try {
            if (infos[index] == null || TextUtils.isEmpty(infos[index])) {
                z = false;
            }
        } catch (Exception e) {
            z = false;
        }
        return z;
    }

    public static String getMacAddress() {
        try {
            WifiInfo wi = ((WifiManager) SdkContext.getInstance().getContext2().getSystemService("wifi")).getConnectionInfo();
            // Returns "" when there is no connection info or the Wi-Fi lookup throws.
            return wi != null ? wi.getMacAddress() : "";
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(SdkContext.getInstance().getContext2().getContentResolver(), "android_id");
    }

    public static String getAid() {
        // Reads ".aid" from the base directory only while the SD card is available; otherwise
        // returns "".
        if (FileUtils.isSdCardAvailable()) {
            return FileUtils.readTextFile(FileUtils.getBaseDir() + "/.aid");
        }
        return "";
    }

    public static String getModel() {
        // Cached after the first non-empty read of Build.MODEL.
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }
}
