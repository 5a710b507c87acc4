/*
 * Reports the platform SDK level parsed from Build.VERSION.SDK and whether MotionEvent offers
 * multi-touch methods, and hands out sequential ids from a synchronized counter.
 */
package com.tencent.assistant.oem.superapp.utils;

import android.os.Build;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class TouchCompat {

	protected static int idCounter = 0;

	private static int sdkVersionCache = -1;

	public static int pointerCountState = -1;

	public static int pointerIdState = -1;

	public static int versionSdkState = -1;

	public static int cachedSdkVersion = -1;

	public static synchronized int nextId() {
		// Post-increment returns the value before the increment, so the first id is 0.
		return idCounter++;
	}

	public static int getSdkVersion() {
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			// An SDK string that cannot be parsed counts as level 0.
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	/**
	 * 判断是否支持多点触控：SDK 7 及以上，或 MotionEvent 带有 getPointerCount 与 getPointerId
	 */
	public static boolean hasMultiTouchSupport() {
		boolean result = true;
		boolean hasPointerCount = false;
		boolean hasPointerId = false;
		for (Method method : MotionEvent.class.getDeclaredMethods()) {
			if (method.getName().equals("getPointerCount"))
				hasPointerCount = true;
			if (method.getName().equals("getPointerId"))
				hasPointerId = true;
		}

		// Reports no multi-touch only when the SDK is below 7 and a pointer method is missing; SDK
		// 5 with both methods still returns true.
		if (getSdkVersion() < 7
				&& (!hasPointerCount || !hasPointerId)) {
			result = false;
		}
		return result;
	}
}
