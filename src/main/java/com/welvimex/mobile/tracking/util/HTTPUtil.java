/*
 * Makes one HTTP request per call with no retry. Any exception, including one from a null or
 * malformed URL, maps to false.
 */
package com.welvimex.mobile.tracking.util;

import android.util.Log;

import com.welvimex.mobile.tracking.Constants;

import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPUtil {

	/**
	 * 对url发送一次GET请求，应答码为2xx或3xx时算作发送成功
	 */
	public static boolean isRequestOkByGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(Constants.UTSDK_NETWROK_REQUEST_TIMEOUT);
			conn.setReadTimeout(Constants.UTSDK_NETWROK_REQUEST_TIMEOUT);
			// Redirects are not followed, so the 3xx reply itself is judged; for example, 302
			// falls in the 200–399 range and counts as success.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			return code >= 200 && code < 400;
		} catch (Exception e) {
			if (Constants.UTSDK_LOG_DEBUG) Log.e(Constants.UTSDK_LOG_TAG, "GET " + url + ": " + e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				// The connection is released on every outcome, including after a timeout.
				conn.disconnect();
			}
		}
	}
}
