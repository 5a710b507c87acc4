/*
 * Hands out HTTP clients: one lazily created client shared by every caller, or a fresh one whose
 * user agent can be set separately.
 */
package com.obrilor.http;

/**
 * HTTP 客户端的入口：共用的默认客户端，或带自己设置（User-Agent）的新客户端
 */
public class FSHttp {
	private static FSHttpClient defaultClient = null;

	public static synchronized FSHttpClient defaultHttpClient() {
		if (defaultClient == null) {
			defaultClient = new FSHttpClient();
		}
		return defaultClient;
	}

	public static FSHttpClient newHttpClient() {
		return new FSHttpClient();
	}
}
