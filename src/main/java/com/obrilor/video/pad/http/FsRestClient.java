/*
 * Declares only two private constants, a base host address and a log tag; the class has no
 * methods.
 */
package com.obrilor.video.pad.http;

public class FsRestClient {
	// 指定host
	private static final String BASE_URL = "http://api.example/";

	private final static String TAG = "FsRestClient";
}
