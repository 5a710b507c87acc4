/*
 * Singleton entry point that turns an exposure or click URL into a UTUrl and hands it to
 * LogService. Both events take the same path, so the stored record does not say which kind it was.
 */
package com.welvimex.mobile.tracking;

import android.content.Context;

import com.welvimex.mobile.tracking.domain.UTUrl;
import com.welvimex.mobile.tracking.service.LogService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 监测的入口：曝光和点击的监测地址交给LogService，存入本地数据库后定时发送
 */
public class MobileTracking {

	private static MobileTracking mobileTracking = null;
	private LogService logService = null;

	private MobileTracking(Context context) {
		// The application context is preferred so the process-wide singleton does not hold on to a
		// caller's activity context.
		logService = LogService.getInstance(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public synchronized static MobileTracking getInstance(Context context) {
		// Only the first caller's context is used to build LogService; contexts passed later are
		// ignored.
		if (mobileTracking == null) {
			mobileTracking = new MobileTracking(context);
		}
		return mobileTracking;
	}

	/**
	 * 曝光监测
	 */
	public void onExpose(String url) {
		track(url);
	}

	/**
	 * 点击监测
	 */
	public void onClick(String url) {
		track(url);
	}

	private void track(String url) {
		// Null, empty or whitespace-only URLs are dropped without any record.
		if (url == null || url.trim().length() == 0) {
			return;
		}
		String logDate = new SimpleDateFormat(Constants.UTSDK_DATE_FORMAT_SECOND, Locale.getDefault()).format(new Date());
		// The trimmed URL is stored with id 0, status 0 and sendTimes 0, stamped with the current
		// local time formatted to the second.
		logService.putUTUrl(new UTUrl(0, url.trim(), 0, 0, logDate));
	}
}
