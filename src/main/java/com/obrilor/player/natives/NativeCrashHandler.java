/*
 * Moves native crash dump files into crash log names and flags the crash for reporting. handleLog
 * lists the ".dmp" files in the log folder on external storage, creating the folder if needed.
 * Each dump is renamed to a name built from the app version, a device identifier, a timestamp and
 * an index; a dump is deleted instead when that name is already taken. The identifier is looked up
 * in a set order: the static cache, then the Wi-Fi connection info (saved to preferences), then
 * the preference cache, and last a time-derived MD5 fragment.
 */
package com.obrilor.player.natives;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.obrilor.player.log.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds only the Context per instance; the resolved MAC value is static, so one lookup serves
 * every handler for the life of the process.
 */
public class NativeCrashHandler {
    private final String TAG = "NativeCrashHandler";
    
    private Context mContext = null;
    private final String UNKNOWN_VERSION = "versionUnknown";
    /**
     * Evaluated when each instance is constructed, so the external storage path is read at that
     * moment.
     */
    private final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final String SAVE_FILE_PATH_DIRECTORY = SDCARD_PATH + File.separator + "obrilor";
    private final String CRASH_TYPE = "crash_aphone_";
    /**
     * Ends with a separator so file names can be appended by plain string concatenation.
     */
    private final String LOG_SDCARD_PATH = SAVE_FILE_PATH_DIRECTORY + File.separator + "log" + File.separator;
    private static String mMacAddress = null;
    private final String MAC_CACHE_FILE = "mac_file";
    private final String MAC_VALUE = "mac_value";
    
    public NativeCrashHandler(Context context){
        mContext = context;
    }
    
    /**
     * Always returns 0, since ret is never reassigned. idx goes up for every dump, renamed or
     * deleted, so names from one call differ by index even within the same second.
     */
    public int handleLog(){
        int ret = 0;
        LogHelper.e(TAG, "native crash !");
        // Null only when the folder cannot be created or listing fails; an empty array still skips
        // the loop but sets the error flag below.
        String[] fileName = filterDumpFiles();
        if(fileName != null){
            int idx = 0;
            for (String path : fileName){
                String logname = logFileName(CRASH_TYPE, idx);
                File newFile = new File(LOG_SDCARD_PATH + logname);
                idx++;
                if (newFile.exists() == false){
                    File oldFile = new File(LOG_SDCARD_PATH + path);
                    LogHelper.e(TAG, "newfile :" + newFile.getPath() + "oldfile :" + oldFile.getPath());
                    // The boolean result of renameTo is ignored, so a failed rename leaves the
                    // dump in place to be picked up again on the next call.
                    oldFile.renameTo(newFile);
                } else {
                    File oldfile = new File(LOG_SDCARD_PATH + path);
                    LogHelper.e(TAG, "delete old dmp file :" + path);
                    if (oldfile.isFile() == true){
                        oldfile.delete();
                    }
                }
            }
             //update sp to report crash log
            SharedPreferences sp = mContext.getSharedPreferences("reported_error", Context.MODE_PRIVATE);
            // The previous value is only logged; the flag is written as true whatever it held.
            boolean flag = sp.getBoolean("error", false);
            LogHelper.e(TAG, "flag==" + flag + ", fileName==" + fileName);
            Editor editor = sp.edit();
            editor.putBoolean("error", true);
            editor.commit();
            LogHelper.e(TAG, "ok==");
        }
        return ret;
    }
    
    /**
     * Builds e.g. "crash_aphone_" + version + "_" + identifier without colons + "_" +
     * yyyyMMddHHmmss + "_" + idx + ".log"; a null identifier appears as the text "null" through
     * concatenation.
     */
    private String logFileName(String type, int idx){
        String mac = getMacAddress(mContext);
        if (null != mac) {
            mac = mac.replace(":", "");
        }
        
        String date = getDateByType();
        LogHelper.e(TAG, "适用于崩溃日志的日期-----------" + date);
        return type + getAppVersionName(mContext) 
               + "_" + mac + "_" + date + "_" + idx + ".log";
    }
    
    
    /**
     * Reads from mContext rather than the parameter, and returns UNKNOWN_VERSION when the lookup
     * throws or versionName is empty.
     */
    private String getAppVersionName(Context context) {
        
        String appversion = UNKNOWN_VERSION;
        try {
            
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
                    0);
            if (info != null
                    && !TextUtils.isEmpty(info.versionName)) {
                appversion = info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            appversion = UNKNOWN_VERSION;
        }
        
        return appversion;
    }
    
    private void saveMacAddrCache(Context context, String macAddress) {
        // Empty or null values are not stored, so the cache only ever holds a real address.
        if (context != null && !TextUtils.isEmpty(macAddress)) {
            SharedPreferences preference = context.getSharedPreferences(MAC_CACHE_FILE, Context.MODE_PRIVATE);
            Editor editor = preference.edit();
            editor.putString(MAC_VALUE, macAddress);
            editor.commit();
        }
    }
    
    private String getCacheMacAddress(Context context){
        String macAddress = null;
        if (context != null) {
            SharedPreferences preference = context.getSharedPreferences(MAC_CACHE_FILE, Context.MODE_PRIVATE);
            macAddress = preference.getString(MAC_VALUE, null);
        }
        
        return macAddress;
    }
    
    /**
     * The do/while(false) block lets each source break straight to the return once a value is
     * found. Any exception makes the result null, even if the cache holds a value.
     */
    private String getMacAddress(Context context) {
        String makAddress = null;
        
        do {
            if (null != mMacAddress) {
                makAddress =  mMacAddress;
                break;
            }
            
            try {
                WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
                    saveMacAddrCache(context, info.getMacAddress());
                    makAddress = info.getMacAddress();
                    mMacAddress = makAddress;
                    break;
                }
                
                makAddress = getCacheMacAddress(context);
                if (!TextUtils.isEmpty(makAddress)) {
                    mMacAddress = makAddress;
                    break;
                }
                
                //if we get null mac address, we'll make the string for mac address according to the current system time.
                makAddress = substringWithPrefix(getMD5Str(String.valueOf(System.currentTimeMillis())), 10, "AF");
                // The generated value is stored neither in mMacAddress nor in preferences, so each
                // call without a real address yields a new one.
                break;
            } catch (Exception e) {
                LogHelper.e(TAG, "getMacAddress()  error:" + e.toString());
                makAddress = null;
            }
        } while(false);
        
        return makAddress;
    }
    
    /**
     * Returns the middle 16 uppercase hex characters of the MD5 of the UTF-8 text: 16 digest bytes
     * give 32 hex characters, and characters 8 to 23 are kept. Returns null on null input or a
     * digest failure.
     */
    private String getMD5Str(String text) {
        String md5 = null;
        
        if (null == text) {
            return md5;
        }
        
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(text.getBytes("UTF-8"));
        } catch (Exception e) {
            LogHelper.e(TAG, "getMD5Str() mac for md5 digest error:" + e.toString());
            return md5;
        }
        byte[] byteArray = messageDigest.digest();
        if (byteArray != null) {
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, and single digits
                // are zero-padded so each byte gives exactly two characters.
                String tempHexStr = Integer.toHexString(0xFF & byteArray[i]);
                if (tempHexStr.length() == 1) {
                    md5StrBuff.append("0").append(tempHexStr);
                } else {
                    md5StrBuff.append(tempHexStr);
                }
            }
            
            try {
                md5 = md5StrBuff.substring(8, 24)
                        .toString().toUpperCase();
            } catch (Exception e) {
                LogHelper.i(TAG, "mac addr substring operator error:" + e.toString());
            }
        }
        
        return md5;
    }
    
    /**
     * Takes characters until their byte count in the default charset reaches length. With the
     * 16-char hex input and length 10, it keeps 10 one-byte characters, and the prefix gives "AF"
     * plus 10, i.e. 12 characters. The prefix is added only when the count hits length exactly or
     * overshoots it by one; text that is too short is returned without it.
     */
    private String substringWithPrefix(String text, int length, String prefix){
        String reStr = null;
        
        if (text != null) {
            reStr = "";
            int byteCounter = 0;
            char[] tempChar = text.toCharArray();
            for (int k = 0; k < tempChar.length && length > byteCounter; k++) {
                String charStr = String.valueOf(tempChar[k]);
                byte[] bytes = charStr.getBytes();
                byteCounter = byteCounter + bytes.length;
                reStr += tempChar[k];
            }
            if (length == byteCounter || (byteCounter - length) == 1) {
                //add prefix
                reStr = prefix + reStr;
            }
        }
        
        return reStr;
    }
    
    /**
     * Gives the current local time to the second; the preset string is returned only when
     * formatting throws.
     */
    private String getDateByType() {
        String defaultDate = new String("20140616000000");
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            defaultDate = sDateFormat.format(new Date());
        } catch (Exception e) {
            LogHelper.i(TAG, "" + e.toString());
        }
        
        return defaultDate;
    }
    
    /**
     * Returns null when the folder is missing and mkdirs fails, or when File.list fails. The
     * filter matches the ".dmp" suffix case-sensitively, and File.list gives no guaranteed order,
     * so which dump gets which index is not tied to age.
     */
    private String[] filterDumpFiles(){
        File dir = new File(LOG_SDCARD_PATH);
        if (!dir.exists()) {
            boolean isSuccess = dir.mkdirs();
            if (!isSuccess) {
                return null;
            } else {
                LogHelper.e(TAG, "created  dump directory successfully");
            }
        }
        LogHelper.e(TAG, "dump directory existed");
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name){
                return name.endsWith(".dmp");
            }
        };
        return dir.list(filter);
    }
}
