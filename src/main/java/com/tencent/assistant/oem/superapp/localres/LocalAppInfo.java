package com.tencent.assistant.oem.superapp.localres;

/**
 * An installed app as the SDK knows it (see AppPackageUtils.getAppInfo).
 */
public class LocalAppInfo {
	public String packageName;
	public int versionCode;
	public String versionName;
	public String appName;
	public String sourceDir;
	public int flags;
	public int icon;
	public long lastUpdateTime;
	/** Time the APK file was last changed; AppScanner reuses the entry while it stays the same. */
	public long lastModified;
	public String signature;
	public int appId;
}
