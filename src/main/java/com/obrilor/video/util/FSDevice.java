/*
 * Collects device facts through static helpers grouped by topic: build fields, telephony and
 * system-property identifiers, memory figures from /proc/meminfo, Wi-Fi and active-network state,
 * installed packages, and storage volumes. Most helpers catch their own exceptions and return
 * null, zero, false or a fixed placeholder, so callers must check results rather than expect
 * errors. Storage discovery in getValidVolumes tries the storage service by reflection first, then
 * the vold.fstab file, then the primary external storage directory. Each path found by the first
 * two scans must pass isWritable and getVolume, and existVolumeInList uses Volume.equals to drop
 * overlapping paths. No static state is kept, and the State inside a Volume is fixed at
 * construction and never refreshed.
 */
package com.obrilor.video.util;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrilor.video.logger.FSLogcat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备属性
 * 
 */
public final class FSDevice
{

    public static final class OS
    {
        public static String getVersion()
        {
            // 用户可见的版本名
            return Build.VERSION.RELEASE;
        }

        public static String getBrand()
        {
            return Build.BRAND;
        }

        public static String getModel()
        {
            return Build.MODEL;
        }

        /**
         * Reads the ANDROID_ID secure setting through the context's ContentResolver, so the
         * context must be non-null; the value is read fresh on each call.
         */
        public static String getAndroidID(Context context)
        {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static final class Dev
    {
        /**
         * Returns the telephony device ID. It returns null when the telephony service is absent or
         * when getDeviceId throws, for example a SecurityException when the phone-state permission
         * is not granted.
         */
        public static String getDeviceID(Context context)
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
            {
                return null;
            }

            try
            {
                return tm.getDeviceId();
            }
            catch (Exception ex)
            {
            }

            return null;
        }

        /**
         * Reads the "ro.serialno" system property through reflection on the hidden
         * SystemProperties.get(key, default). The string "unknown" comes back when the property is
         * unset, and null comes back when the class, the method or the call fails.
         */
        public static String getSerialNum()
        {
            String serialNumber = null;
            try
            {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method get = clazz.getMethod("get", String.class, String.class);
                // SystemProperties.get is static, so invoke ignores the clazz receiver passed
                // here.
                serialNumber = (String) get.invoke(clazz, "ro.serialno", "unknown");
            }
            catch (Exception e)
            {

            }

            return serialNumber;
        }

        /**
         * Reads all of /proc/meminfo into memory and collects every "Key: number" pair with a
         * regex. A MemInfo is built only when MemTotal, MemFree, Buffers and Cached are all
         * present. A missing key or any exception returns null.
         */
        public static MemInfo getMemInfo()
        {
            String mempath = "/proc/meminfo";
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(mempath);
                // The loop copies 4096-byte chunks until read returns -1, because a single read is
                // not guaranteed to return the whole pseudo-file.
                byte[] buffer = new byte[4096];
                int readSize = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                readSize = fis.read(buffer);
                while (readSize != -1)
                {
                    baos.write(buffer, 0, readSize);
                    readSize = fis.read(buffer);
                }
                // Closing here and then nulling fis tells the catch block that the stream is
                // already closed, so it never closes it twice.
                fis.close();
                fis = null;

                String strMemInfo = baos.toString();
                HashMap<String, Long> infos = new HashMap<String, Long>();
                // Group 1 is the word before the colon and group 2 is the first run of digits
                // after it. A line such as "MemTotal:  3848012 kB" maps MemTotal to 3848012 and
                // ignores the unit suffix. If a key repeats, its last value is kept.
                Pattern pattern = Pattern.compile("(\\w+):\\s*(\\d+)");
                Matcher m = pattern.matcher(strMemInfo);
                while (m.find())
                {
                    infos.put(m.group(1), Long.valueOf(m.group(2)));
                }

                if (infos.containsKey("MemTotal") && infos.containsKey("MemFree") && infos.containsKey("Buffers")
                        && infos.containsKey("Cached"))
                {
                    // MemTotal and MemFree go through integer division by 1024, so 3848012 becomes
                    // 3757, while Buffers and Cached are passed exactly as read.
                    return new MemInfo(infos.get("MemTotal") / 1024, infos.get("MemFree") / 1024, infos.get("Buffers"),
                            infos.get("Cached"));
                }
            }
            catch (Exception e)
            {
                // Only reached when an exception left the stream open, either while reading or
                // before the explicit close above.
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }

            return null;
        }

        /**
         * 屏幕是否点亮
         */
        public static boolean isScreenOn(Context context) {
            // A missing PowerManager reports the screen as on; otherwise
            // PowerManager.isInteractive decides.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm == null || pm.isInteractive();
        }

        /**
         * 是否是锁屏
         *
         */
        public static boolean isLockScreen(Context context) {
            // The result starts at true, so a null context or an exception from the keyguard query
            // both report the screen as locked. A missing KeyguardManager reports it as unlocked.
            boolean result = true;
            if (context != null) {
                try {
                    KeyguardManager mkeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    if (mkeyguardManager != null) {
                        result = mkeyguardManager.inKeyguardRestrictedInputMode();
                    } else {
                        result = false;
                    }
                } catch (Exception ex) {
                    FSLogcat.d("FSDevice", "isLockScreen() ", ex);
                }
            }
            return result;
        }
    }

    /**
     * Holder filled only by getMemInfo. total and left come from MemTotal and MemFree after
     * division by 1024, while buffers and cached hold the raw Buffers and Cached figures.
     */
    public static class MemInfo
    {
        public long total;
        public long left;
        public long buffers;
        public long cached;

        public MemInfo(long total, long left, long buffers, long cached)
        {
            this.total = total;
            this.left = left;
            this.buffers = buffers;
            this.cached = cached;
        }
    }

    public static final class Wifi
    {
        /**
         * Returns the current Wi-Fi connection info, or null when there is none. A missing
         * WifiManager throws a NullPointerException inside the try, which also ends in null.
         */
        public static WifiInfo getWifiInfo(Context context)
        {
            try
            {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null)
                {
                    return wi;
                }
            }
            catch (Exception e)
            {
            }

            return null;
        }

        /**
         * Returns the MAC as 12 lowercase hex digits with no colons. When no address is available,
         * the all-zero fallback of getMacAddressWithColons yields "000000000000".
         */
        public static String getMacAddress(Context context)
        {
            // Any exception also falls back to the twelve-zero string. Removing colons turns
            // "aa:bb:cc:dd:ee:ff" into "aabbccddeeff", and the second lowercasing keeps the result
            // lowercase.
            try
            {
                String strMac = getMacAddressWithColons(context);
                if (strMac != null)
                {
                    // 去:，并转小写
                    return strMac.replace(":", "").toLowerCase(Locale.getDefault());
                }
            }
            catch (Exception e)
            {
            }

            return "000000000000";
        }
        
        /**
         * Lowercases the MAC that WifiInfo reports, using the default locale. A missing WifiInfo,
         * a null MAC or an exception returns the all-zero colon form, so this method never returns
         * null.
         */
        public static String getMacAddressWithColons(Context context)
        {
            try
            {
                WifiInfo wi = getWifiInfo(context);
                if (wi != null)
                {
                    String mac = wi.getMacAddress();
                    if (mac != null)
                    {
                        return mac.toLowerCase(Locale.getDefault());
                    }
                }
            }
            catch (Exception e)
            {
            }

            return "00:00:00:00:00:00";
        }

        public static String getIPAddress(Context context)
        {
            String ipAddr = null;
            WifiInfo wi = getWifiInfo(context);
            if (wi != null)
            {
                int ipaddress = wi.getIpAddress();
                // The & 0xFF masks drop the sign bits that >> copies in, so a top byte of 0xC0
                // yields 192 rather than a negative number.
                int ip1 = (ipaddress >> 24) & 0xFF;
                int ip2 = (ipaddress >> 16) & 0xFF;
                int ip3 = (ipaddress >> 8) & 0xFF;
                int ip4 = ipaddress & 0xFF;
                ipAddr = Integer.toString(ip4) + "." + Integer.toString(ip3) + "." + Integer.toString(ip2) + "."
                        + Integer.toString(ip1);
            }

            return ipAddr;
        }
    }

    public static final class Network
    {
        /**
         * getType yields only UNKNOWN, WIFI or MOBILE, and getSubType yields only UNKNOWN,
         * MOBILE2G, MOBILE3G or MOBILE4G.
         */
        public static enum Type {UNKNOWN, WIFI, MOBILE, MOBILE2G, MOBILE3G, MOBILE4G}

        /**
         * Shared entry point for the other Network helpers. It returns the active NetworkInfo, or
         * null when there is no active network, no ConnectivityManager, or the query throws.
         */
        public static NetworkInfo getCurrentActiveNetwork(Context context)
        {
            try
            {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null)
                {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null)
                    {
                        return info;
                    }
                }
            }
            catch (Exception e)
            {
            }

            return null;
        }

        /**
         * With no active network the result is false; otherwise NetworkInfo.isAvailable decides.
         * isConnected below follows the same pattern with isConnected.
         */
        public static boolean isAvailable(Context context)
        {
            boolean result = false;
            NetworkInfo ni = getCurrentActiveNetwork(context);
            if (ni != null)
            {
                result = ni.isAvailable();
            }
            return result;
        }

        public static boolean isConnected(Context context)
        {
            boolean result = false;
            NetworkInfo ni = getCurrentActiveNetwork(context);
            if (ni != null)
                result = ni.isConnected();
            return result;
        }

        /**
         * Maps only TYPE_WIFI and TYPE_MOBILE. Any other transport, and the case of no active
         * network, leave UNKNOWN.
         */
        public static Type getType(Context context)
        {
            Type result = Type.UNKNOWN;
            NetworkInfo ni = getCurrentActiveNetwork(context);
            if (ni != null)
            {
                int type = ni.getType();
                switch (type)
                {
                    case ConnectivityManager.TYPE_WIFI:
                    {
                        result = Type.WIFI;
                        break;
                    }
                    case ConnectivityManager.TYPE_MOBILE:
                    {
                        result = Type.MOBILE;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Returns the platform's type name of the active network, or null when there is none.
         */
        public static String getTypeName(Context context)
        {
            NetworkInfo ni = getCurrentActiveNetwork(context);
            return (ni != null) ? ni.getTypeName() : null;
        }

        /**
         * Classifies only when the active network is mobile, so Wi-Fi or no network stay UNKNOWN.
         * GPRS, EDGE and CDMA give MOBILE2G. The EVDO variants, eHRPD, UMTS and the HSPA family
         * give MOBILE3G. LTE gives MOBILE4G. Any subtype not listed here stays UNKNOWN.
         */
        public static Type getSubType(Context context)
        {
            Type result = Type.UNKNOWN;
            NetworkInfo ni = getCurrentActiveNetwork(context);
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                int subType = ni.getSubtype();
                switch (subType)
                {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    {
                        result = Type.MOBILE2G;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    {
                        result = Type.MOBILE3G;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    {
                        result = Type.MOBILE4G;
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Returns the subtype name reported by the platform for the active network, or null when
         * there is none.
         */
        public static String getSubTypeName(Context context)
        {
            NetworkInfo ni = getCurrentActiveNetwork(context);
            return (ni != null) ? ni.getSubtypeName() : null;
        }

        public static String getIPAddress()
        {
            try
            {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
                {
                    NetworkInterface intf = en.nextElement();
                    if (intf != null)
                    {
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                                .hasMoreElements(); )
                        {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress())
                            {
                                if (inetAddress instanceof Inet4Address)
                                {
                                    return inetAddress.getHostAddress().toString();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }

            return "0.0.0.0";
        }

    }

    public static final class ApplicationInfos
    {
        /**
         * Fetches every installed package with flags 0 and keeps only those whose applicationInfo
         * lacks FLAG_SYSTEM, in the package manager's order. The returned list is newly built for
         * each call.
         */
        public static List<PackageInfo> getInstallApplication(Context context, boolean filtSystemApp)
        {
            List<PackageInfo> appList = new ArrayList<PackageInfo>(); // 用来存储获取的应用信息数据

            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++)
            {
                PackageInfo info = packageInfos.get(i);
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                {
                    appList.add(info);
                }
            }
            return appList;
        }

        /**
         * Concatenating with an empty string turns the CharSequence from loadLabel into a String.
         */
        public static String loadApplicationLable(Context context, PackageInfo packageInfo)
        {
            PackageManager pm = context.getPackageManager();
            return packageInfo.applicationInfo.loadLabel(pm) + "";
        }

        /**
         * 简单比较两个版本名称，按非字母数字字符分段比较
         * 
         * @param versionName1
         * @param versionName2
         * @return 如果相等则返回0，否则返回>0或<0
         */
        public static int compareVersionName(String versionName1, String versionName2)
        {
            // Returns 0 when both names are null. A null name on one side ranks below any non-null
            // name.
            int ret = 0;

            if (versionName1 != null || versionName2 != null)
            {
                if (versionName1 == null)
                {
                    ret = -1;
                }
                else if (versionName2 == null)
                {
                    ret = 1;
                }
                else
                {
                    // Splits on runs of non-alphanumeric characters, so "1.2-beta" becomes
                    // ["1","2","beta"]. A leading separator produces an empty first segment.
                    String[] strArray1 = versionName1.split("[^a-zA-Z0-9]+");
                    String[] strArray2 = versionName2.split("[^a-zA-Z0-9]+");
                    int strArrayMinLen = Math.min(strArray1.length, strArray2.length);

                    // The loop runs one step past the shorter length so the end-of-segments checks
                    // can fire. For "1.2" against "1.2.0", i reaches 2, which equals
                    // strArray1.length but not 3, giving -1. Equal lengths with all segments equal
                    // end at 0.
                    for (int i = 0; i <= strArrayMinLen; i++)
                    {
                        if (i == strArray1.length)
                        {
                            ret = (i == strArray2.length) ? 0 : -1;
                            break;
                        }
                        else if (i == strArray2.length)
                        {
                            ret = 1;
                            break;
                        }
                        else
                        {
                            // A segment that does not parse as an int counts as Integer.MAX_VALUE,
                            // for example "beta" or digits too large for int, so numeric segments
                            // rank below text segments. "9" against "rc" gives 9 - MAX_VALUE,
                            // which is negative. Segments hold only letters and digits, so parsed
                            // values are never negative and the subtraction cannot overflow.
                            int intStr1 = Integer.MAX_VALUE;
                            try
                            {
                                intStr1 = Integer.parseInt(strArray1[i]);
                            }
                            catch (Exception e)
                            {
                            }

                            int intStr2 = Integer.MAX_VALUE;
                            try
                            {
                                intStr2 = Integer.parseInt(strArray2[i]);
                            }
                            catch (Exception e)
                            {
                            }
                            // Numeric segments compare by value: "1.10" against "1.9" reaches i=1
                            // and returns 10 - 9 = 1, whereas a plain string compare would rank
                            // "10" below "9".
                            if (intStr1 != intStr2)
                            {
                                ret = intStr1 - intStr2;
                                break;
                            }

                            // Reached when both segments have the same int value or both failed to
                            // parse. The string compare then orders "2a" before "2b" (-1), and
                            // "01" before "1" ('0' minus '1' gives -1), even though both parse to
                            // 1.
                            ret = strArray1[i].compareTo(strArray2[i]);
                            if (ret != 0)
                            {
                                break;
                            }
                        }
                    }
                }
            }

            return ret;
        }
    }

    public static final class FileSystem
    {
        /**
         * A storage location: display name, path, a State snapshot taken at construction, and
         * whether it counts as external. Availability checks use the snapshot's sizes, while
         * isWritable probes the disk at the time of each call.
         */
        public static class Volume {
            private String name = null;
            private String path = null;
            private State state = null;
            private boolean isExternal = false;

            /**
             * The name defaults to the path. getVolume uses this constructor, and the scanners
             * then rename the volume with setName.
             */
            public Volume(String path, State state) {
                this.name = path;
                this.path = path;
                this.state = state;
            }

            public Volume(String name, String path, State state) {
                this.name = name;
                this.path = path;
                this.state = state;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getPath() {
                return path;
            }

            public State getState() {
                return state;
            }

            public boolean isExternal() {
                return isExternal;
            }

            public void setExternal(boolean isExternal) {
                this.isExternal = isExternal;
            }

            /**
             * Requires a State and a live writability probe, which may create the directory and
             * briefly a test subdirectory.
             */
            public boolean isAvaliable() {
                return state != null && isWritable(getPath());
            }

            /**
             * A negative limit is treated as 0, and the snapshot's available bytes must be
             * strictly greater than the limit: with a limit of 100 bytes, exactly 100 available
             * fails.
             */
            public boolean isAvaliable(long limitAvaliableSize) {
                if (limitAvaliableSize < 0) {
                    limitAvaliableSize = 0;
                }

                return state != null && state.getAvailable() > limitAvaliableSize && isWritable(getPath());
            }

            @Override
            public String toString() {
                return "name: "
                        + name
                        + ", path: "
                        + path
                        + ", total: "
                        + state.getTotal()
                        + "B, available: "
                        + state.getAvailable()
                        + "B, left: "
                        + state.getLeft() + "B";
            }

            /**
             * Two volumes match when one path with "/" appended is a prefix of the other's, and
             * their States hold identical byte counts. The trailing "/" keeps "/mnt/sdcard" from
             * matching "/mnt/sdcard2", while "/storage/sdcard1" does match
             * "/storage/sdcard1/Android/data/<package>/files". An exception, such as a null State
             * on the other volume, gives false.
             */
            @Override
            public boolean equals(Object o) {
                boolean ret = false;
                try {
                    if (o instanceof Volume) {
                        Volume another = (Volume) o;
                        String other = another.getPath() + "/";
                        String self = getPath() + "/";
                        if ((other.startsWith(self) || self.startsWith(other))
                                && another.getState().equals(getState())) {
                            ret = true;
                            FSLogcat.d("sdcard", self + " equals return " + ret);
                        } else {
                            FSLogcat.d("sdcard", self + " equals return " + ret);
                        }
                    }
                } catch (Exception ex) {
                    FSLogcat.d("sdcard", "equals error", ex);
                }

                return ret;
            }
        }

        /**
         * Byte counts from one StatFs reading: total size, bytes available to the app from
         * getAvailableBlocks, and free bytes from getFreeBlocks, which also counts blocks reserved
         * by the file system.
         */
        public static class State {
            private long total = 0;
            private long available = 0;
            private long left = 0;

            public State(long total, long available, long left) {
                this.total = total;
                this.available = available;
                this.left = left;
            }

            /**
             * 分区总大小(字节)
             *
             * @return
             */
            public long getTotal() {
                return total;
            }

            /**
             * 分区可用大小(字节)
             *
             * @return
             */
            public long getAvailable() {
                return available;
            }

            /**
             * 分区剩余大小(字节)
             *
             * @return
             */
            public long getLeft() {
                return left;
            }

            /**
             * Equality requires all three counts to match exactly, so two readings of the same
             * path taken before and after a write can differ.
             */
            @Override
            public boolean equals(Object o) {
                boolean ret = false;
                try {
                    if (o instanceof State) {
                        State another = (State) o;
                        if (total == another.total && available == another.available
                                && left == another.left) {
                            ret = true;
                        }
                    }
                } catch (Exception ex) {
                }

                return ret;
            }
        }

        /**
         * Creates the directory if it is missing, then proves writability by making and deleting a
         * random 16-character ".obrilor" subdirectory. Empty or null paths and any exception give
         * false.
         */
        public static boolean isWritable(String path) {
            // Returns false for an empty or null path without touching the disk.
            boolean ret = false;
            try {
                if (TextUtils.isEmpty(path)) {
                    return ret;
                }

                // A missing directory is created first; if mkdirs fails, false is returned before
                // StatFs is queried.
                File dir = new File(path);
                if (!dir.exists() && !dir.mkdirs()) {
                    ret = false;
                    FSLogcat.d("sdcard", path + " isWritable return false");
                    return ret;
                }

                // getState returns null when StatFs fails on the path, which makes the path count
                // as not writable.
                State state = getState(path);
                if (state == null) {
                    return ret;
                }

                // 可用空间接近0但总空间大于0时，视为可写
                if (state.getAvailable() < 10 && state.getTotal() > 0) {
                    ret = true;
                } else {
                    // A random name keeps the probe away from real content. isDirectory also
                    // accepts a leftover directory of that name. The result of delete is ignored,
                    // so a probe directory that cannot be removed still counts as writable.
                    String testDirName = FSString.randomString(16) + ".obrilor";
                    File testDir = new File(path, testDirName);
                    if (testDir.mkdirs() || testDir.isDirectory()) {
                        testDir.delete();
                        ret = true;
                        FSLogcat.d("sdcard", path + " isWritable return " + ret);
                    } else {
                        ret = false;
                        FSLogcat.d("sdcard", path + " isWritable return " + ret);
                    }
                }
            } catch (Exception ex) {
                ret = false;
                FSLogcat.d("sdcard", path + " isWritable error", ex);
            }

            return ret;
        }

        /**
         * Returns true when anything already exists at the path, file or directory; otherwise it
         * returns the result of mkdirs. An empty path or an exception gives false.
         */
        public static boolean mkdir(String dirPath) {
            boolean ret = false;
            if (!TextUtils.isEmpty(dirPath)) {
                try {
                    File dir = new File(dirPath);
                    if (dir.exists()) {
                        ret = true;
                    } else {
                        ret = dir.mkdirs();
                    }
                } catch (Exception ex) {
                    ret = false;
                    FSLogcat.d("sdcard", dirPath + " isWritable error", ex);
                }
            }

            return ret;
        }

        /**
         * Queries StatFs once and multiplies each block count by the block size. blockSize is held
         * as a long, so every product is computed in long: 3,000,000 blocks of 4096 bytes give
         * 12,288,000,000 bytes, which is beyond int range. An empty path or a StatFs failure gives
         * null.
         */
        public static State getState(String path) {
            State ret = null;
            if (!TextUtils.isEmpty(path)) {
                try {
                    StatFs fs = new StatFs(path);
                    long blockSize = fs.getBlockSize();
                    long total = fs.getBlockCount() * blockSize;
                    long available = fs.getAvailableBlocks() * blockSize;
                    long left = fs.getFreeBlocks() * blockSize;
                    ret = new State(total, available, left);
                } catch (Exception ex) {
                }
            }

            return ret;
        }

        /**
         * Rejects any path that contains "otg" in any case. It then creates the directory through
         * mkdir if needed and builds a Volume named after its path from a fresh State. Each
         * rejection or failure returns null.
         */
        public static Volume getVolume(String volumePath) {
            Volume ret = null;
            if (!TextUtils.isEmpty(volumePath)) {
                try {
                    if (volumePath.toLowerCase(Locale.getDefault()).contains("otg")) {
                        // 跳过otg存储设备
                        ret = null;
                    } else if (!mkdir(volumePath)) {
                        ret = null;
                    } else {
                        State volumeState = getState(volumePath);
                        if (volumeState != null) {
                            ret = new Volume(volumePath, volumeState);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            return ret;
        }

        /**
         * Each size helper here builds its own StatFs, so values from separate calls can reflect
         * different moments. An empty path or a failure returns 0, the same value a full or
         * zero-sized partition would report.
         */
        public static long getTotalSize(String path) {
            long ret = 0;
            if (!TextUtils.isEmpty(path)) {
                try {
                    StatFs fs = new StatFs(path);
                    long blockCount = fs.getBlockCount();
                    long blockSize = fs.getBlockSize();
                    ret = blockCount * blockSize;
                } catch (Exception ex) {
                }
            }

            return ret;
        }

        /**
         * Bytes available to the app, counted from getAvailableBlocks and computed in long like
         * the total size above.
         */
        public static long getAvailableSize(String path) {
            long ret = 0;
            if (!TextUtils.isEmpty(path)) {
                try {
                    StatFs fs = new StatFs(path);
                    long availableBlockCount = fs.getAvailableBlocks();
                    long blockSize = fs.getBlockSize();
                    ret = availableBlockCount * blockSize;
                } catch (Exception ex) {
                }
            }

            return ret;
        }

        /**
         * Free bytes counted from getFreeBlocks, which includes reserved blocks and so can exceed
         * getAvailableSize for the same path.
         */
        public static long getFreeSize(String path) {
            long ret = 0;
            if (!TextUtils.isEmpty(path)) {
                try {
                    StatFs fs = new StatFs(path);
                    long freeBlockCount = fs.getFreeBlocks();
                    long blockSize = fs.getBlockSize();
                    ret = freeBlockCount * blockSize;
                } catch (Exception ex) {
                }
            }

            return ret;
        }

        /**
         * True only when the path is non-empty and names an existing directory.
         */
        public static boolean isDirectory(String path) {
            boolean ret = false;
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    ret = true;
                }
            }

            return ret;
        }

        /**
         * Builds a Volume named "手机存储" for the primary external storage directory, reading StatFs
         * directly instead of calling getState. The external flag keeps its default of false. Any
         * exception, such as StatFs rejecting the path, returns null.
         */
        public static Volume getExternalStorage() {
            Volume ret = null;
            try {
                File sdCardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdCardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                ret = new Volume("手机存储", sdCardDir.getPath(), new State(blockCount * blockSize, availCount * blockSize,
                        sf.getFreeBlocks() * blockSize));
                FSLogcat.e("FSDevice", "getExternalStorage() found volume:" + sdCardDir.getPath());
            } catch (Exception ex) {
                ret = null;
                FSLogcat.e("FSDevice", "Error in getExternalStorage()", ex);
            }

            return ret;
        }

        /**
         * Absolute path of the primary external storage directory, or null if the lookup throws.
         */
        public static String getExternalStorageDir() {
            String ret = null;

            try {
                File sdCardDir = Environment.getExternalStorageDirectory();
                ret = sdCardDir.getAbsolutePath();
            } catch (Exception ex) {
            }

            return ret;
        }

        /**
         * Calls the hidden Environment.getExternalStorageAppDataDirectory(String) by reflection
         * with the package name, and creates the directory if it is missing. A reflection failure,
         * a null result or a failed mkdirs all fall back to getDefaultAppDataDir, whose directory
         * lies under the internal data directory.
         */
        public static String getAppDataDir(Context context) {
            String ret = null;
            try {
                Class<?> envClass = Class.forName("android.os.Environment");
                java.lang.reflect.Method method = envClass.getMethod("getExternalStorageAppDataDirectory",
                        new Class[] {
                                String.class
                        });
                // The target is a static method, so invoke ignores the Environment.class receiver.
                File dataDir = (File) method.invoke(Environment.class, new Object[] {
                        context.getPackageName()
                });
                if (!dataDir.exists()) {
                    if (!dataDir.mkdirs()) {
                        ret = getDefaultAppDataDir(context);
                    } else {
                        ret = dataDir.getAbsolutePath();
                    }
                } else {
                    ret = dataDir.getAbsolutePath();
                }
            } catch (Exception ex) {
                ret = getDefaultAppDataDir(context);
            }

            return ret;
        }

        /**
         * Builds <data directory>/data/<package>/data, creating it when missing. If it neither
         * exists nor can be created, or anything throws, the result is null.
         */
        public static String getDefaultAppDataDir(Context context) {
            String ret = null;
            try {
                File sdCardDir = new File(Environment.getDataDirectory(), "data");
                File dataDir = new File(sdCardDir, context.getPackageName() + "/data");
                if (dataDir.exists() || dataDir.mkdirs()) {
                    ret = dataDir.getAbsolutePath();
                }
            } catch (Exception ex) {
            }

            return ret;
        }

        /**
         * Same reflective pattern as getAppDataDir, for the external media directory, with
         * getDefaultAppMediaDir as the fallback.
         */
        public static String getAppMediaDir(Context context) {
            String ret = null;
            try {
                Class<?> envClass = Class.forName("android.os.Environment");
                java.lang.reflect.Method method = envClass.getMethod("getExternalStorageAppMediaDirectory",
                        new Class[] {
                                String.class
                        });
                File dataDir = (File) method.invoke(Environment.class, new Object[] {
                        context.getPackageName()
                });
                if (!dataDir.exists()) {
                    if (!dataDir.mkdirs()) {
                        ret = getDefaultAppMediaDir(context);
                    } else {
                        ret = dataDir.getAbsolutePath();
                    }
                } else {
                    ret = dataDir.getAbsolutePath();
                }
            } catch (Exception ex) {
                ret = getDefaultAppMediaDir(context);
            }

            return ret;
        }

        /**
         * Builds <data directory>/data/<package>/media, creating it when missing. The result is
         * null when it cannot be created.
         */
        public static String getDefaultAppMediaDir(Context context) {
            String ret = null;

            try {
                File sdCardDir = new File(Environment.getDataDirectory(), "data");
                File mediaDir = new File(sdCardDir, context.getPackageName() + "/media");
                if (mediaDir.exists() || mediaDir.mkdirs()) {
                    ret = mediaDir.getAbsolutePath();
                }
            } catch (Exception ex) {
            }

            return ret;
        }

        /**
         * Same reflective pattern for the external files directory. Any failure falls back to the
         * context's internal files directory.
         */
        public static String getAppFilesDir(Context context) {
            String ret = null;
            try {
                Class<?> envClass = Class.forName("android.os.Environment");
                java.lang.reflect.Method method = envClass.getMethod("getExternalStorageAppFilesDirectory",
                        new Class[] {
                                String.class
                        });
                File filesDir = (File) method.invoke(Environment.class, new Object[] {
                        context.getPackageName()
                });
                if (!filesDir.exists()) {
                    if (!filesDir.mkdirs()) {
                        ret = getDefaultAppFilesDir(context);
                    } else {
                        ret = filesDir.getAbsolutePath();
                    }
                } else {
                    ret = filesDir.getAbsolutePath();
                }
            } catch (Exception ex) {
                ret = getDefaultAppFilesDir(context);
            }

            return ret;
        }

        /**
         * Uses Context.getFilesDir and creates the directory if needed. The result is null when
         * the directory is unavailable or anything throws.
         */
        public static String getDefaultAppFilesDir(Context context) {
            String ret = null;
            try {
                File filesDir = context.getFilesDir();
                if (filesDir.exists() || filesDir.mkdirs()) {
                    ret = filesDir.getAbsolutePath();
                }
            } catch (Exception ex) {
            }

            return ret;
        }

        /**
         * Same reflective pattern for the external cache directory. Any failure falls back to the
         * context's internal cache directory.
         */
        public static String getAppCacheDir(Context context) {
            String ret = null;
            try {
                Class<?> envClass = Class.forName("android.os.Environment");

                java.lang.reflect.Method method = envClass.getMethod("getExternalStorageAppCacheDirectory",
                        new Class[] {
                                String.class
                        });
                File cacheDir = (File) method.invoke(Environment.class, new Object[] {
                        context.getPackageName()
                });
                if (!cacheDir.exists()) {
                    if (!cacheDir.mkdirs()) {
                        ret = getDefaultAppCacheDir(context);
                    } else {
                        ret = cacheDir.getAbsolutePath();
                    }
                } else {
                    ret = cacheDir.getAbsolutePath();
                }
            } catch (Exception ex) {
                ret = getDefaultAppCacheDir(context);
            }

            return ret;
        }

        /**
         * Uses Context.getCacheDir and creates the directory if needed. The result is null on
         * failure.
         */
        public static String getDefaultAppCacheDir(Context context) {
            String ret = null;

            try {
                File cacheDir = context.getCacheDir();
                if (cacheDir.exists() || cacheDir.mkdirs()) {
                    ret = cacheDir.getAbsolutePath();
                }
            } catch (Exception ex) {
            }

            return ret;
        }

        @SuppressLint("NewApi")
        public static Volume[] getValidVolumes(Context context) {
            // Returns null rather than an empty array when no source yields a volume, so callers
            // must check for null before indexing.
            Volume[] volumes = null;
            List<Volume> volumeList = null;
            // 先通过StorageManager查询
            volumeList = getVolumes1(context);

            // getVolumes1 returns null after any exception, and an empty list when no volume
            // qualified; both cases trigger the vold.fstab scan.
            if (null == volumeList || 0 == volumeList.size()) {
                volumeList = getVolumes2(context);
            }

            // Only when both scans found nothing does the primary external storage become the
            // single entry. This Volume skips the isWritable probe that scanned paths must pass.
            if (null == volumeList || 0 == volumeList.size()) {
                // 回退到外部存储目录
                Volume externalStorage = getExternalStorage();
                if (null != externalStorage) {
                    if (null == volumeList) {
                        volumeList = new ArrayList<Volume>();
                    }

                    volumeList.add(externalStorage);
                }
            }

            if (null != volumeList && !volumeList.isEmpty()) {
                volumes = volumeList.toArray(new Volume[volumeList.size()]);
            }

            return volumes;
        }

        /**
         * A null argument maps to "/data/data"; otherwise "/Android/data" is appended, so
         * "/storage/sdcard1" gives "/storage/sdcard1/Android/data".
         */
        private static String getAndroidDataDir(String externalStorageDir) {
            String path = "/data/data";
            if (externalStorageDir == null) {
                path = "/data/data";
            } else {
                path = externalStorageDir + "/Android/data";
            }

            return path;
        }

        /**
         * Lists volumes through the storage service by reflection, classifies each one as internal
         * or external, and keeps only writable, non-duplicate paths. Any exception anywhere in the
         * loop discards the whole list and returns null, which makes getValidVolumes try
         * vold.fstab.
         */
        private static List<Volume> getVolumes1(Context context) {
            List<Volume> ret = null;
            try {
                ret = new ArrayList<Volume>();
                // The storage service and its getVolumeList are reached only by reflection, so
                // StorageManager and StorageVolume are never named as types here.
                Method getSystemService = context.getClass().getMethod("getSystemService", String.class);
                Object sm = getSystemService.invoke(context, "storage");

                // 方法签名 StorageVolume[] getVolumeList ()
                Method getVolumeList = sm.getClass().getMethod("getVolumeList");
                Object[] objs = (Object[]) getVolumeList.invoke(sm);
                for (int i = 0; i < objs.length; i++) {
                    // Path, description and removability are read from each volume object. A
                    // missing method, or a null description or removability flag, throws and ends
                    // the whole scan in null.
                    Method method = objs[i].getClass().getMethod("getPath");
                    method.setAccessible(true);
                    String path = (String) method.invoke(objs[i]);

                    method = objs[i].getClass().getMethod("getDescription", Context.class);
                    method.setAccessible(true);
                    String strDescription = (String) method.invoke(objs[i], context);

                    method = objs[i].getClass().getMethod("isRemovable");
                    method.setAccessible(true);
                    Boolean isRemovable = (Boolean) method.invoke(objs[i]);
                    boolean isExternalVolue = true;
                    String storageNmae = "sd卡";
                    // Non-removable volumes are internal. Removable volumes are also internal when
                    // their description contains "内", "手机存储" or "internal". All others stay
                    // external and are named "sd卡".
                    if (!isRemovable) {
                        // 手机存储
                        isExternalVolue = false;
                        storageNmae = "手机存储";
                    } else if (strDescription.contains("内") || strDescription.contains("手机存储")
                            || strDescription.contains("internal")) {
                        // 手机存储
                        isExternalVolue = false;
                        storageNmae = "手机存储";
                    }

                    // When the volume root is not writable, the app's folder under
                    // <root>/Android/data is tried instead: "/storage/sdcard1" becomes
                    // "/storage/sdcard1/Android/data/<package>/files". That folder is kept only if
                    // it is writable, and since isWritable creates missing directories, the probe
                    // can create it. Otherwise the volume is skipped.
                    if (!isWritable(path)) {

                        // 根目录不可写时，改用应用在Android/data下的files目录
                        if (FSDir.exist(getAndroidDataDir(path))) {
                            path = getAndroidDataDir(path) + "/" + context.getPackageName() + "/" + "files";
                            if (!isWritable(path)) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }

                    // getVolume can still reject the path, for example one containing "otg". A
                    // path that equals an earlier entry under Volume.equals is dropped, so the
                    // first of two overlapping entries wins.
                    Volume volume = getVolume(path);
                    if (null != volume && !existVolumeInList(volume, ret)) {
                        volume.setExternal(isExternalVolue);
                        volume.setName(storageNmae);
                        ret.add(volume);
                    }
                }
                FSLogcat.i("FSDevice", "getVolumes1() found volumes:" + ret.toString());
            } catch (Exception ex) {
                ret = null;
                FSLogcat.e("FSDevice", "Error in getVolumes1()", ex);
            }

            return ret;
        }

        /**
         * Fallback scan of /system/etc/vold.fstab for dev_mount entries, with the same writability
         * fallback and duplicate check as getVolumes1. A missing file or any exception returns
         * null.
         */
        private static List<Volume> getVolumes2(Context context) {
            List<Volume> ret = null;
            Scanner scanner = null;
            try {
                ret = new ArrayList<Volume>();
                // 读取系统文件vold.fstab，来获取所有存储卡路径
                scanner = new Scanner(new File("/system/etc/vold.fstab"));
                while (scanner.hasNext()) {
                    boolean isExternalVolue = true;
                    String storageNmae = "sd卡";
                    String line = scanner.nextLine();
                    if (line.startsWith("dev_mount")) {
                        // 格式: dev_mount <label> <mount_point> ...
                        String[] lineElements = line.split(" ");
                        String lable = lineElements[1];
                        String path = lineElements[2];
                        // Everything from the first colon onward is dropped, so "/mnt/sdcard:x"
                        // becomes "/mnt/sdcard".
                        if (path.contains(":")) {
                            path = path.substring(0, path.indexOf(":"));
                        }

                        if (path.contains("usb")) {
                            // 跳过usb存储设备
                            continue;
                        }

                        if (!isWritable(path)) {
                            if (FSDir.exist(getAndroidDataDir(path))) {
                                path = getAndroidDataDir(path) + "/" + context.getPackageName() + "/" + "files";
                                if (!isWritable(path)) {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        }

                        // The check for "int" runs on the label and on the path after any
                        // Android/data replacement. Any occurrence of "int" in either one marks
                        // the volume as internal "手机存储".
                        if (lable.contains("int") || path.contains("int")) {
                            isExternalVolue = false;
                            storageNmae = "手机存储";
                        }

                        Volume volume = getVolume(path);
                        if (null != volume && !existVolumeInList(volume, ret)) {
                            volume.setExternal(isExternalVolue);
                            volume.setName(storageNmae);
                            ret.add(volume);
                        }
                    }
                }

                // The scanner is closed both here and in the catch block, so the file is released
                // on both the normal path and the error path.
                scanner.close();
                FSLogcat.i("FSDevice", "getVolumes2() found volumes:" + ret.toString());
            } catch (Exception ex) {
                ret = null;
                if (scanner != null) {
                    scanner.close();
                }
                FSLogcat.e("FSDevice", "Error in getVolumes2()", ex);
            }

            return ret;
        }

        /**
         * Linear scan using Volume.equals, so a volume matches when its path overlaps an existing
         * entry's path and their sizes are identical. Any exception, such as one from a null list,
         * gives false.
         */
        private static boolean existVolumeInList(Volume volume, final List<Volume> volumeList) {
            boolean ret = false;
            try {
                for (Volume other : volumeList) {
                    if (volume.equals(other)) {
                        ret = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                ret = false;
            }

            return ret;
        }
    }
}
