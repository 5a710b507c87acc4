/*
 * Holds request parameters in a LinkedHashMap, so encode emits them in first-insertion order, and
 * put on an existing key changes its value without moving it.
 */
package com.obrilor.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入的顺序编码为 "k1=v1&k2=v2"（UTF-8 URL 编码）
 */
public class FSHttpParams {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public static FSHttpParams newParams() {
		return new FSHttpParams();
	}

	/**
	 * 同名参数的值被替换，位置不变
	 */
	public FSHttpParams put(String key, String value) {
		params.put(key, value);
		return this;
	}

	/**
	 * A null map is ignored; entries are added in the given map's iteration order.
	 */
	public FSHttpParams put(Map<String, String> values) {
		if (values != null) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				put(e.getKey(), e.getValue());
			}
		}
		return this;
	}

	public String get(String key) {
		return params.get(key);
	}

	/**
	 * 只替换已有的参数，没有该参数时不加入
	 */
	public FSHttpParams replace(String key, String value) {
		// A missing key is left absent rather than appended.
		if (params.containsKey(key)) {
			params.put(key, value);
		}
		return this;
	}

	/**
	 * 把 other 中本参数集还没有的参数依次加到末尾；已有的参数保留原值
	 */
	public FSHttpParams mergeToEnd(FSHttpParams other) {
		// Merging with itself is skipped; no existing value is overwritten.
		if (other != null && other != this) {
			for (Map.Entry<String, String> e : other.params.entrySet()) {
				if (!params.containsKey(e.getKey())) {
					params.put(e.getKey(), e.getValue());
				}
			}
		}
		return this;
	}

	/**
	 * 值为 null 的参数编码为空值；编码失败时抛出 FSHttpException
	 */
	public String encode() throws FSHttpException {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// For example, put("q", "a b") and then put("n", null) encode to "q=a+b&n=",
				// because URLEncoder turns a space into '+'.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new FSHttpException("can't encode params: " + e.getMessage(), e);
		}
		return sb.toString();
	}
}
