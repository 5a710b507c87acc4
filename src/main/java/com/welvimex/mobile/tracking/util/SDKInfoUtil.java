/*
 * Keeps a process-wide application context, set by initSDKInfo, as the fallback for network checks
 * when a caller passes no context.
 */
package com.welvimex.mobile.tracking.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SDKInfoUtil {

	private static Context appContext = null;

	/**
	 * 记下应用的Context，供网络状态的检查使用
	 */
	public static void initSDKInfo(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/**
	 * 当前有已连接的网络时返回true
	 */
	public static boolean isNetWorkEnable(Context context) {
		// A context passed in wins. With none passed and no earlier initSDKInfo, the check reports
		// no network.
		Context ctx = context != null ? context : appContext;
		if (ctx == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
