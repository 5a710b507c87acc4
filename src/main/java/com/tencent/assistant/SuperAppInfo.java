/*
 * Holds the host app's credentials and an id list in static fields. It builds the jce DeviceInfo,
 * SDKInfo, HostAppInfo and ROMInfo objects, each as a fresh instance whose fields pass through
 * TimeCalibrator sanitizing calls. The device and host-app builders reach the Android context
 * through SdkContext, and init prepares DeviceInfo2's screen data once.
 */
package com.tencent.assistant;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mid.service.core.api.NetworkChecker;
import com.tencent.assistant.oem.superapp.log.LogManager2;
import com.tencent.assistant.protocol.jce.SuperAppSDK.DeviceInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.HostAppInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.ROMInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.SDKInfo;
import com.tencent.assistant.util.DeviceInfo2;
import com.tencent.assistant.util.RootChecker;
import com.tencent.assistant.util.TimeCalibrator;

import java.util.ArrayList;

/**
 * @ClassName: SuperAppInfo
 */
public class SuperAppInfo {
	/**
	 * Set only inside init's lock, and volatile so that isInitialized sees the change from other
	 * threads.
	 */
	private static volatile boolean initialized = false;
	private static String appKey;
	private static String appSecret;
	private static String userId;
	private static ArrayList<Integer> ids = new ArrayList<Integer>();

	/**
	 * Always false; no state is consulted.
	 */
	public static boolean isEnabled() {
		return false;
	}

	public static void init() {
	    // Locks on a string literal so that only one thread at a time runs the check and set.
	    // After one successful run, initialized stops any later run.
	    synchronized("NA"){
    		if (!initialized) {
    		    System.currentTimeMillis();
    			DeviceInfo2.initScreenInfo(SdkContext.getInstance().getContext2());
    			initialized = true;
    		}
	    }
	}

	/**
	 * Each argument replaces the stored value only when it is non-empty; null or "" leaves the
	 * previous value in place.
	 */
	public static void updateCredentials(String appKey, String appSecret,
			String userId) {
		if (!TextUtils.isEmpty(appKey)) {
			SuperAppInfo.appKey = appKey;
			LogManager2.getInstance().log("更新APPKEY:" + appKey);
		}
		if (!TextUtils.isEmpty(appSecret)) {
			SuperAppInfo.appSecret = appSecret;
			// the secret value itself is not written to the log
			LogManager2.getInstance().log("更新APPSECRET:***");
		}
		if (!TextUtils.isEmpty(userId)) {
			SuperAppInfo.userId = userId;
			LogManager2.getInstance().log("更新USERID:" + userId);
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getAppSecret() {
		return appSecret;
	}

	public static String getUserId() {
		return userId;
	}

	/**
	 * Returns the live list, so changes made by callers affect the shared state; setIds replaces
	 * the reference.
	 */
	public static ArrayList<Integer> getIds() {
		return ids;
	}

	public static void setIds(ArrayList<Integer> ids) {
		SuperAppInfo.ids = ids;
	}

	public static DeviceInfo buildDeviceInfo() {
		DeviceInfo info = new DeviceInfo();
		info.brand = TimeCalibrator.sanitize(android.os.Build.BRAND);
		// The per-slot dual-SIM IMEI is preferred. Slot 0 falls back to the single-SIM getter and
		// slot 1 to an empty string, and IMSI below follows the same pattern.
		String[] temp = DeviceInfo2.getDualSimImei();
		if (temp!=null && DeviceInfo2.hasValueAt(temp, 0)) {
			info.imei1 = temp[0];
		} else {
			info.imei1 = DeviceInfo2.getImei();
		}
		if (DeviceInfo2.hasValueAt(temp, 1)) {
			info.imei2 = temp[1];
		} else {
			info.imei2 = "";
		}
		temp = DeviceInfo2.getDualSimImsi();
		if (DeviceInfo2.hasValueAt(temp, 0)) {
			info.imsi1 = temp[0];
		} else {
			info.imsi1 = DeviceInfo2.getImsi();
		}
		if (DeviceInfo2.hasValueAt(temp, 1)) {
			info.imsi2 = temp[1];
		} else {
			info.imsi2 = "";
		}
		// Sanitizing runs after the fallbacks, so each value is treated the same whichever source
		// supplied it.
		info.imei1 = TimeCalibrator.sanitize(info.imei1);
		info.imei2 = TimeCalibrator.sanitize(info.imei2);
		info.imsi1 = TimeCalibrator.sanitize(info.imsi1);
		info.imsi2 = TimeCalibrator.sanitize(info.imsi2);

		info.macAddr = TimeCalibrator.sanitize(DeviceInfo2.getMacAddress());
		info.manufacture = TimeCalibrator.sanitize(android.os.Build.MANUFACTURER);
		

		// Logging in the mid library is turned on here before the mid lookup; SdkContext's startup
		// had turned it off.
		NetworkChecker.setLogEnabled(true);
		info.mid = TimeCalibrator.sanitize(NetworkChecker.getMid(SdkContext
				.getInstance().getContext2()));
		info.mode = TimeCalibrator.sanitize(DeviceInfo2.getModel());
		info.product = TimeCalibrator.sanitize(android.os.Build.PRODUCT);

		// The short screen side fills xResolution and the long side fills yResolution.
		info.xResolution = TimeCalibrator.sanitize(Integer.valueOf(DeviceInfo2.screenShortSide));
		info.yResolution = TimeCalibrator.sanitize(Integer.valueOf(DeviceInfo2.screenLongSide));

		return info;
	}

	public static SDKInfo buildSdkInfo() {
		SDKInfo info = new SDKInfo();
		info.builderNum = TimeCalibrator.sanitize(getBuildNo());
		info.channel = TimeCalibrator.sanitize("SuperAppSDK");
		info.name = TimeCalibrator.sanitize("SuperApp");
		info.subChannel = TimeCalibrator.sanitize("HostPartner");
		info.versionCode = TimeCalibrator.sanitize(Integer.valueOf(10011));
		info.versionName = TimeCalibrator.sanitize("v3.0");
		return info;
	}

	/**
	 * The condition tests the placeholder literal itself, so it always holds and the result is
	 * "0000".
	 */
	public static String getBuildNo() {
		String buildNo = "{BuildNo}";
		if ("{BuildNo}".contains("BuildNo")) {
			buildNo = "0000";
		}
		return buildNo;
	}

	public static String getSdkName() {
		return TimeCalibrator.sanitize("SuperAppSDK");
	}

	public static HostAppInfo buildHostAppInfo() {
		HostAppInfo info = new HostAppInfo();
		info.pkgName = SdkContext.getInstance().getContext2().getPackageName();
		info.appKey = TimeCalibrator.sanitize(appKey);
		// userId goes through sanitizeValue rather than sanitize, unlike the other fields.
		info.userId = TimeCalibrator.sanitizeValue(userId);
		try {
			PackageInfo packageInfo = SdkContext.getInstance().getContext2().getPackageManager()
					.getPackageInfo(SdkContext.getInstance().getContext2().getPackageName(), 0);
			if (packageInfo != null) {
				info.versionCode = TimeCalibrator.sanitize(Integer.valueOf(packageInfo
						.versionCode));
				info.versionName = TimeCalibrator.sanitize(packageInfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			info.versionCode = TimeCalibrator.sanitize((Integer) null);
			info.versionName = TimeCalibrator.sanitize((String) null);
		}
		return info;
	}

	public static ROMInfo buildRomInfo() {
		ROMInfo info = new ROMInfo();
		info.rootFlag = TimeCalibrator.sanitize(Integer.valueOf(RootChecker
				.getRootFlag()));
		info.sysId = TimeCalibrator.sanitize(DeviceInfo2.getAndroidId());
		info.sysVersionCode =
				TimeCalibrator.sanitize(String.valueOf(android.os.Build.VERSION.SDK_INT));
		info.sysVersionName = TimeCalibrator.sanitize(android.os.Build.VERSION.RELEASE);
		return info;
	}

	/**
	 * Gives the same sanitized mid value that buildDeviceInfo puts in DeviceInfo.mid, but without
	 * turning on NetworkChecker logging first.
	 */
	public static String getMid() {
		return TimeCalibrator.sanitize(NetworkChecker.getMid(SdkContext
				.getInstance().getContext2()));
	}

}
