/*
 * Collects device, app, network and telephony details through static getters that read Android
 * system services, package records, the default time zone or Build fields. Many getters catch
 * exceptions, print the stack trace and return null, zero, an empty string or a placeholder such
 * as "UNKNOWN" instead of throwing. getMacAddressNoFormat builds on getMacAddress, and
 * getResoluton builds on getDisplayMetrics. SIMInfo.build gathers telephony identifiers and the
 * current cell location into one object. TestAllFunction calls a long series of these getters and
 * joins the labelled results into one diagnostic string.
 */
package com.obrilor.video.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obrilor.video.config.FSApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class FSCompleteDeviceInfo
{
    public static String getAndroidID(Context cxt)
    {
        String res = "";
        // Unlike most getters here there is no null check or catch, so cxt must be non-null. The
        // empty-string start value is always replaced by the lookup result.
        res = Settings.Secure.getString(cxt.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return res;
    }

    public static String getNetworkType(Context cxt)
    {
        // Only the active network's type is checked. Wi-Fi gives "WIFI" and any mobile connection
        // is reported as "3G" whatever its generation. A null context, a missing manager, no
        // active network or any other type keeps "UNKNOWN".
        String res_info = "UNKNOWN";

        if (cxt != null)
        {
            ConnectivityManager cm = (ConnectivityManager) cxt
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
            {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null)
                {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        res_info = "WIFI";
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        res_info = "3G";
                    }
                }
            }
        }
        return res_info;
    }

    public static String getMacAddress(Context cxt)
    {
        // The placeholder is returned when there is no Wi-Fi info, when the reported MAC is null,
        // or when any exception is caught. Otherwise the MAC is lowercased in the default locale.
        String res_info = "00:00:00:00:00:00";
        WifiInfo info = null;
        try
        {
            info = getWifiInfo(cxt);
            if (info != null)
            {
                String mac = info.getMacAddress();
                if (mac != null)
                {
                    res_info = mac.toLowerCase(
                            Locale.getDefault());
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return res_info;
    }

    public static String getMacAddressNoFormat(Context cxt)
    {
        String res_info = getMacAddress(cxt);
        // Strips every colon, so the placeholder "00:00:00:00:00:00" becomes "000000000000".
        res_info = res_info.replace(":", "");
        return res_info;
    }

    private static WifiInfo getWifiInfo(Context cxt)
    {
        WifiInfo info = null;
        if (cxt != null)
        {
            WifiManager wm = (WifiManager) cxt
                    .getSystemService(Context.WIFI_SERVICE);
            if (wm != null)
            {
                info = wm.getConnectionInfo();
            }
        }
        // The result is null when the context or Wi-Fi manager is missing or the manager returns
        // no connection info, and the manager's object otherwise.
        return null != info ? info : null;
    }

    public static String getFUUID()
    {
        // Delegates to the FSApp instance's getFudid, so that instance must exist before this is
        // called.
        return FSApp.getInstance().getFudid();
    }

    public static String getPackageName(Context cxt)
    {
        String res = null;
        try
        {
            // A null context throws inside the try and is caught, so the method returns null.
            res = cxt.getPackageName();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static String getRunningActivityName(Context cxt)
    {
        String activityName = "UNKNOWN";
        if (cxt != null)
        {
            ActivityManager activityManager = (ActivityManager) cxt
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // "UNKNOWN" survives only when cxt is null. With a context the value is reset to null,
            // so a missing manager or a failed lookup also returns null.
            activityName = null;
            if (activityManager != null)
            {
                try
                {
                    // Asks for at most one running task and takes the first. An empty list or a
                    // null top activity throws, which is caught and leaves activityName null.
                    ComponentName topActivity = activityManager
                            .getRunningTasks(1).get(0).topActivity;
                    activityName = topActivity.getClassName();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return activityName;
    }

    public static String getAppVersionName(Context cxt)
    {
        String res = null;
        try
        {
            // Flag 0 asks for no extra package data. A missing package or a null context is caught
            // and yields null.
            res = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(),
                    0).versionName;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static int getAppVersionCode(Context cxt)
    {
        int res = 0;
        try
        {
            // Falls back to 0 when the package lookup fails.
            res = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(),
                    0).versionCode;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static DisplayMetrics getDisplayMetrics(Context cxt)
    {
        // Only NullPointerException is caught here. In that case null is returned, which is why
        // getResoluton checks the result before using it.
        DisplayMetrics dm = null;
        try
        {
            dm = new DisplayMetrics();

            WindowManager wm = (WindowManager) cxt
                    .getSystemService(Context.WINDOW_SERVICE);

            // Fills dm in place with the default display's metrics.
            wm.getDefaultDisplay().getMetrics(dm);

        } catch (NullPointerException e)
        {
            e.printStackTrace();
            dm = null;
        }

        return dm;
    }

    public static String getResoluton(Context cxt)
    {
        String resolution = null;

        DisplayMetrics dm = getDisplayMetrics(cxt);

        if (dm != null)
        {
            // Joins width and height with "*", so 1080 and 1920 give "1080*1920". The result stays
            // null when no metrics are available.
            resolution = dm.widthPixels + "*" + dm.heightPixels;
        }

        return resolution;
    }

    public static int getTimeZoneOffset(Context cxt)
    {
        // cxt is not used. The offset is in milliseconds at the current instant and includes any
        // daylight-saving shift, so a zone at UTC+8 gives 28800000. It falls back to 0 on an
        // exception.
        int offset = 0;
        try
        {
            TimeZone tz = TimeZone.getDefault();
            Calendar cal = GregorianCalendar.getInstance(tz);
            long millisecond = cal.getTimeInMillis();
            offset = tz.getOffset(millisecond);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return offset;
    }

    public static String getOSName()
    {
        // Fixed string, not read from the system.
        return "Android";
    }

    public static String getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static int getTargetSDKVersion(Context cxt)
    {
        int res = 0;
        try
        {
            // Reads the manifest target SDK level from the package's application info and falls
            // back to 0 when the lookup fails.
            res = cxt
                    .getPackageManager()
                    .getPackageInfo(cxt.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static String getDate(String format)
    {
        String res = null;
        try
        {
            // The pattern comes from the caller. An invalid pattern throws
            // IllegalArgumentException, which is caught and returns null. TestAllFunction passes
            // "yyyyMMdd", which gives year, month and day with no separators.
            SimpleDateFormat formatter = new SimpleDateFormat(format,
                    Locale.getDefault());
            Date curDate = new Date(System.currentTimeMillis());
            res = formatter.format(curDate);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static String getChannel(Context cxt)
    {
        String channel = "";
        try
        {
            // Meta-data is requested explicitly. Without GET_META_DATA, appInfo.metaData would not
            // be filled.
            ApplicationInfo appInfo = cxt
                    .getPackageManager()
                    .getApplicationInfo(getPackageName(cxt),
                            PackageManager.GET_META_DATA);

            // A null meta-data bundle throws and is caught, leaving "". A bundle without the
            // "ire_channel" key makes getString return null, so the result can be "" or null.
            channel = appInfo.metaData.getString("ire_channel");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return channel;
    }

    public static String getIRSDKVersion()
    {
        // Returns a literal string fixed in this method.
        return "2.3.1";
    }

    /**
     * This and the Build getters below ignore cxt and return the matching static Build field
     * unchanged.
     */
    public static String getBuildBOARD(Context cxt)
    {
        return Build.BOARD;
    }

    public static String getBuildBRAND(Context cxt)
    {
        return Build.BRAND;
    }

    public static String getBuildCPUABI(Context cxt)
    {
        return Build.CPU_ABI;
    }

    public static String getBuildDEVICE(Context cxt)
    {
        return Build.DEVICE;
    }

    public static String getBuildDISPLAY(Context cxt)
    {
        return Build.DISPLAY;
    }

    public static String getBuildFINGERPRINT(Context cxt)
    {
        return Build.FINGERPRINT;
    }

    public static String getBuildHOST(Context cxt)
    {
        return Build.HOST;
    }

    public static String getBuildID(Context cxt)
    {
        return Build.ID;
    }

    public static String getBuildMANUFACTURER(Context cxt)
    {
        return Build.MANUFACTURER;
    }

    public static String getBuildMODEL(Context cxt)
    {
        return Build.MODEL;
    }

    public static String getBuildPRODUCT(Context cxt)
    {
        return Build.PRODUCT;
    }

    public static String getBuildTAGS(Context cxt)
    {
        return Build.TAGS;
    }

    public static long getBuildTIME(Context cxt)
    {
        // Build.TIME is a millisecond timestamp, which is why this getter alone returns long.
        return Build.TIME;
    }

    public static String getBuildTYPE(Context cxt)
    {
        return Build.TYPE;
    }

    public static String getBuildUSER(Context cxt)
    {
        return Build.USER;
    }

    /**
     * Plain holder filled by build. A field stays null or 0 when its telephony call throws or
     * returns nothing.
     */
    public static class SIMInfo
    {
        public String imei;

        public String phoneNumber;

        public String SimOperator;

        public String MCC; // mobile country code

        public String MNC; // mobile network code

        public int LAC; // location area code

        public int CID; // cell id

        public static SIMInfo build(TelephonyManager tm)
        {
            SIMInfo info = null;
            // A null manager gives null rather than an empty SIMInfo.
            if (null == tm)
            {
                return info;
            }
            info = new SIMInfo();
            // If any of the three identifier calls throws, for example for lack of a permission,
            // the later ones in this block are skipped. The cell location is still tried in its
            // own block below.
            try
            {
                info.imei = tm.getDeviceId();
                info.SimOperator = tm.getSimOperator();
                info.phoneNumber = tm.getLine1Number();
                // The operator string must have at least four characters. The first three become
                // MCC and the rest MNC, so "12345" gives MCC "123" and MNC "45". Shorter or null
                // strings leave both null.
                if (null != info.SimOperator
                        && info.SimOperator.length() >= 4)
                {
                    info.MCC = info.SimOperator.substring(0, 3);
                    info.MNC = info.SimOperator.substring(3,
                            info.SimOperator.length());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                CdmaCellLocation cdma_location = null;
                GsmCellLocation gsm_location = null;

                CellLocation curCellLocation = tm.getCellLocation();

                // isInstance is false for null, so a missing cell location leaves LAC and CID at
                // 0.
                if (CdmaCellLocation.class.isInstance(curCellLocation))
                {
                    cdma_location = (CdmaCellLocation) curCellLocation;
                    // For CDMA the network id is stored in LAC and the base station id in CID.
                    info.LAC = cdma_location.getNetworkId();
                    info.CID = cdma_location.getBaseStationId();

                } else if (GsmCellLocation.class.isInstance(curCellLocation))
                {
                    gsm_location = (GsmCellLocation) curCellLocation;
                    info.LAC = gsm_location.getLac();
                    info.CID = gsm_location.getCid();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return info;
        }

        @Override
        public String toString()
        {
            // phoneNumber is not included in the string.
            return "SIMInfo [imei=" + imei + ", SimOperator=" + SimOperator
                    + ", MNC=" + MNC + ", MCC=" + MCC + ", LAC=" + LAC
                    + ", CID=" + CID + "]";
        }
    }

    public static SIMInfo getSIMInfo(Context cxt)
    {
        // Stays null when the context or telephony manager is missing.
        SIMInfo res = null;
        if (cxt != null)
        {
            TelephonyManager tm = (TelephonyManager) cxt
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
            {
                res = SIMInfo.build(tm);
            }
        }
        return res;
    }

    public static String TestAllFunction(Context cxt)
    {
        // Each entry starts with two spaces and a label. The MAC appears twice, once with colons
        // and once without. A null SIMInfo appends "null".
        StringBuffer sb = new StringBuffer();
        sb.append("  androidId:" + getAndroidID(cxt));
        sb.append("  MAC:" + getMacAddress(cxt));
        sb.append("  MAC:" + getMacAddressNoFormat(cxt));
        sb.append("  FUDID:" + getFUUID());
        sb.append("  AppPackageName:" + getPackageName(cxt));
        sb.append("  AppRunningActivityName:" + getRunningActivityName(cxt));
        sb.append("  AppVersionName:" + getAppVersionName(cxt));
        sb.append("  AppVersionCode:" + getAppVersionCode(cxt));
        sb.append("  NetworkType:" + getNetworkType(cxt));
        sb.append("  Resolution:" + getResoluton(cxt));
        sb.append("  TimeZone:" + getTimeZoneOffset(cxt));
        sb.append("  OSName:" + getOSName());
        sb.append("  OSVersion:" + getOSVersion());
        sb.append("  SDKVersion:" + getTargetSDKVersion(cxt));
        sb.append("  Channel:" + getChannel(cxt));
        sb.append("  Date:" + getDate("yyyyMMdd"));
        sb.append("  " + getSIMInfo(cxt));
        sb.append("  Build.Board:" + getBuildBOARD(cxt));
        sb.append("  Build.Brand:" + getBuildBRAND(cxt));
        sb.append("  Build.CPU_ABI:" + getBuildCPUABI(cxt));
        sb.append("  Build.DEVICE:" + getBuildDEVICE(cxt));
        sb.append("  Build.DISPLAY:" + getBuildDISPLAY(cxt));
        sb.append("  Build.FINGERPRINT:" + getBuildFINGERPRINT(cxt));
        sb.append("  Build.HOST:" + getBuildHOST(cxt));
        sb.append("  Build.ID:" + getBuildID(cxt));
        sb.append("  Build.MANUFUACTURER:" + getBuildMANUFACTURER(cxt));
        sb.append("  Build.MODEL:" + getBuildMODEL(cxt));
        sb.append("  Build.PRODUCT:" + getBuildPRODUCT(cxt));
        sb.append("  Build.TAGS:" + getBuildTAGS(cxt));
        sb.append("  Build.TIME:" + getBuildTIME(cxt));
        sb.append("  Build.TYPE:" + getBuildTYPE(cxt));
        sb.append("  Build.USER:" + getBuildUSER(cxt));
        return sb.toString();
    }

}
