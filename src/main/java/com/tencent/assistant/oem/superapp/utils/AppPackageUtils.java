/*
 * Static helpers that query installed packages through the SDK context's PackageManager: launching
 * an app, building a LocalAppInfo snapshot, checking version and system status, and measuring free
 * external storage. The version and system checks try LocalResManager's cache first and fall back
 * to a fresh PackageManager lookup that skips signatures. Missing packages give null, false or
 * zero instead of exceptions.
 */
package com.tencent.assistant.oem.superapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.localres.LocalAppInfo;
import com.tencent.assistant.oem.superapp.localres.LocalResManager;

import java.io.File;

public class AppPackageUtils {
	/**
	 * 启动应用
	 * 
	 * @param packageName
	 * @return boolean
	 */
	public static boolean launchApp(String packageName) {
		boolean success = false;
		PackageManager pm = SdkContext.getInstance().getContext2().getPackageManager();
		// Null when the package is not installed or has no launcher activity, and the method then
		// reports false.
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 跳出当前activity堆栈
			try {
				SdkContext.getInstance().getContext2().startActivity(intent);
				success = true;
			} catch (ActivityNotFoundException exp) {
				success = false;
			}
		}

		return success;
	}

	/**
	 * 获取应用信息
	 * 
	 * @param packageName
	 * @param ignoreSig
	 *            true表示不取签名
	 * @return LocalAppInfo
	 */
	public static LocalAppInfo getAppInfo(String packageName, boolean ignoreSig) {
		PackageManager pm = SdkContext.getInstance().getContext2().getPackageManager();
		PackageInfo pkgInfo = null;
		try {
			// Signatures are requested even when ignoreSig is true; a missing package lands in the
			// catch and leaves pkgInfo null, so the method returns null.
			pkgInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		LocalAppInfo appInfo = null;
		if (pkgInfo != null) {
			ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
			appInfo = new LocalAppInfo();
			appInfo.packageName = pkgInfo.packageName;
			// A missing versionName becomes an empty string, so callers need not check it for
			// null.
			appInfo.versionName = pkgInfo.versionName == null ? "" : pkgInfo.versionName;
			appInfo.versionCode = pkgInfo.versionCode;
			appInfo.sourceDir = applicationInfo.sourceDir;
			appInfo.flags = applicationInfo.flags;
			appInfo.icon = applicationInfo.icon;
			appInfo.appName = applicationInfo.loadLabel(pm).toString().trim();
			appInfo.lastUpdateTime = pkgInfo.lastUpdateTime;
			// 获取签名
			if (!ignoreSig && pkgInfo.signatures.length >= 1) {
				// Takes the last signature in the array and stores the MD5 of its char-string form
				// as lowercase hex.
				Signature sig = pkgInfo.signatures[pkgInfo.signatures.length - 1];
				String sigcode = sig.toCharsString();
				appInfo.signature = HexDigestUtils.digestHex("MD5", sigcode);
			}
		}
		return appInfo;
	}


	/**
	 * 判断应用版本号是否不低于给定版本号
	 */
	public static boolean isVersionAtLeast(String packageName, int versionCode) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		// Cache first; only on a miss is PackageManager queried, without signatures, since only
		// versionCode is needed.
		LocalAppInfo localInfo = LocalResManager.getInstance().getApp(packageName);
		if (localInfo == null) {
			localInfo = getAppInfo(packageName, true);
		}

		// An unknown package gives false; for a required 12, an installed versionCode 10 gives
		// false and 12 gives true.
		if (localInfo != null && localInfo.versionCode >= versionCode) {
			return true;
		}

		return false;
	}

	/**
	 * 判断应用是否为未更新过的系统应用
	 */
	public static boolean isSystemPackage(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		// Same cache-then-lookup order as isVersionAtLeast, and an unknown package gives false.
		LocalAppInfo localInfo = LocalResManager.getInstance().getApp(packageName);
		if (localInfo == null) {
			localInfo = getAppInfo(packageName, true);
		}

		if (localInfo != null) {
			return isSystemFlagSet(localInfo.flags);
		}

		return false;
	}

	public static boolean isSystemFlagSet(int flags) {
		// True only for a preinstalled app that was never updated, for example FLAG_SYSTEM set
		// with FLAG_UPDATED_SYSTEM_APP clear.
		return (flags & ApplicationInfo.FLAG_SYSTEM) != 0
				&& (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
	}

	/**
	 * 获取外部存储可用空间大小
	 */
	public static long getAvailableExternalStorage() {
		long freeSpace = 0;
		// Returns 0 when external storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String path = Environment.getExternalStorageDirectory().getPath();
			File base_path = new File(path);
			StatFs stat = new StatFs(base_path.getPath());
			// Briefly holds the block size, then becomes (available blocks - 4) times block size;
			// 4096-byte blocks with 10 available give 24576 bytes, while 3 available go negative
			// and are clamped to 0.
			freeSpace = stat.getBlockSize();
			// 空余的4个块不计算在内
			freeSpace = (stat.getAvailableBlocks() - 4) * freeSpace;
			if (freeSpace < 0) {
				freeSpace = 0;
			}
		}
		return freeSpace;
	}
}
