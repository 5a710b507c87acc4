package com.tencent.assistant.oem.superapp.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A URL list kept in one database column, as a JSON array.
 */
public class UrlListUtils {
	public static String join(List<String> urls) {
		return urls == null ? "[]" : new JSONArray(urls).toString();
	}

	public static List<String> parse(String text) {
		List<String> urls = new ArrayList<String>();
		if (text == null) {
			return urls;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				urls.add(array.getString(i));
			}
		} catch (JSONException e) {
			// not a list written by join
		}
		return urls;
	}
}
