package com.tencent.assistant.oem.superapp.utils;

import android.text.TextUtils;

import java.util.Collection;

/**
 * Lenient number parsing for bridge parameters (null or malformed text gives 0 or the default) and
 * text for logs and stat records.
 */
public class ParseUtils {
	public static int toInt(String value) {
		return toIntOrDefault(value, 0);
	}

	public static int toIntOrDefault(String value, int def) {
		if (TextUtils.isEmpty(value)) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long toLong(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The items joined with ','; "" for null or empty. */
	public static String toText(Collection<?> items) {
		if (items == null) {
			return "";
		}
		return TextUtils.join(",", items);
	}

	/** A speed given in KB/s as text, e.g. 512 gives "512KB/s" and 2048 gives "2.0MB/s". */
	public static String formatSpeed(long kbPerSecond) {
		if (kbPerSecond >= 1024) {
			return String.format("%.1fMB/s", kbPerSecond / 1024f);
		}
		return kbPerSecond + "KB/s";
	}
}
