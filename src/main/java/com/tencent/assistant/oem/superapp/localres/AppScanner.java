/*
 * Builds a map from package name to LocalAppInfo for every installed package. An entry from the
 * previous map is reused when its APK file's modification time is unchanged; any other package is
 * reloaded through AppPackageUtils. The changed flag records whether any entry was reloaded or the
 * package count differs.
 */
package com.tencent.assistant.oem.superapp.localres;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppScanner {

	public static final String TAG = AppScanner.class.getSimpleName();
	private Context context;

	protected AppScanner() {
		context = SdkContext.getInstance().getContext2();
	}

	public Map<String, LocalAppInfo> scanApps(Map<String, LocalAppInfo> oldMap, boolean bWithIcon) {
		changed = false;
		if (oldMap == null) {
			oldMap = new HashMap<String, LocalAppInfo>();
		}
		PackageManager pm = context.getPackageManager();
		Map<String, LocalAppInfo> newMap = new HashMap<String, LocalAppInfo>();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		if (packages == null) {
			return null;
		}
		for (PackageInfo packageInfo : packages) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			LocalAppInfo oldInfo = oldMap.get(packageInfo.packageName);
			File file = new File(appInfo.sourceDir);
			// A reused entry keeps its cached data but takes the current flags, so flag changes
			// still show without a reload.
			if (oldInfo != null && oldInfo.lastModified == file.lastModified()) {
				newMap.put(oldInfo.packageName, oldInfo);
				oldInfo.flags = appInfo.flags;
				continue;
			}
			changed = true;
			LocalAppInfo info = AppPackageUtils.getAppInfo(packageInfo.packageName, bWithIcon);
			newMap.put(info.packageName, info);
			// Yielding after each reload lets a long scan share the CPU with other threads.
			Thread.yield();
		}
		if (newMap.size() != oldMap.size()) {
			changed = true;
		}
		return newMap;
	}

	private boolean changed = false;
}
