package com.obrilor.video.pad.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * 应用的基本信息
 */
public class FSAppInformation {
	
	/**
	 * 获取包管理器, 通过它可以得到应用程序的信息
	 * @param ctx 上下文
	 * @return {@link PackageManager} 实例
	 */
	private static PackageManager getPackageManager(Context ctx){
		return ctx.getPackageManager();
	}
	
	/**
	 * 获取应用程序的信息包
	 * @param ctx 上下文
	 * @return {@link PackageInfo} 实例，或者 null
	 */
	private static PackageInfo getPackageInfo(Context ctx){
		// Null when the package manager does not know this package; the getters below fall back to
		// "", 0 or the context's package name.
		PackageInfo info = null;
		try{
			PackageManager manager = getPackageManager(ctx);
			info = manager.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e){
		}
		
		return info;
	}
	
	/**
	 * 获取应用程序的版本名称
	 * @param ctx 上下文
	 * @return 版本名称，或者空字符串
	 */
	public static String getVersionName(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? "" : info.versionName;
	}
	
	/**
	 * 获取应用程序版本号
	 * 
	 * @return version code
	 */
	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx); 
		return info == null ? 0 : info.versionCode;
	}
	
	/**
	 * 获取包命名
	 * 
	 * @return the package name of the application
	 */
	public static String getPackageName(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? ctx.getPackageName() : info.packageName;
	}
	
	/**
	 * 根据给定键获取版本属性
	 * 
	 * @param key char sequence
	 * @return value of key
	 */
	@SuppressLint("DefaultLocale")
	public static String getDeclaredField(Context ctx, String key) {
		
		// Matches a field of android.os.Build by name, ignoring case, so "model" finds MODEL.
		// Returns "" when nothing matches.
		String result = "";
		
		try {
			String upperKey = key.toUpperCase();
			Field[] fields = Build.class.getDeclaredFields();
			
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					if (TextUtils.equals(upperKey, field.getName().toUpperCase())) {
						// get(null) reads only static fields. A failure or a null value throws, is
						// caught, and the search moves on to the next field.
						return field.get(null).toString();
					}
				} catch (Exception exception) {}
			}
		} catch (Exception ignored) {}
		
		return result;
	}
}
