package com.tencent.assistant.oem.superapp.utils;

import android.webkit.CookieManager;

/**
 * Process-wide web view setup done once a page view is configured: the pages keep their login in
 * cookies.
 */
public class WebViewHelper {
	private static boolean initialized = false;

	public static synchronized void init() {
		if (!initialized) {
			CookieManager.getInstance().setAcceptCookie(true);
			initialized = true;
		}
	}
}
