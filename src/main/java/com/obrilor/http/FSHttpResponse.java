/*
 * Holds the result of one HTTP request: status code and status text, the raw body bytes or, for a
 * download, the local file path, and the time taken in milliseconds. Only code in the same package
 * can build one.
 */
package com.obrilor.http;

import java.nio.charset.Charset;

/**
 * 一次应答：状态码与说明、应答内容（下载时为本地文件）以及所用时间（毫秒）
 */
public class FSHttpResponse {
	private final int statusCode;
	private final String msg;
	private final byte[] content;
	private final String localFile;
	private final int timeUsed;

	FSHttpResponse(int statusCode, String msg, byte[] content, String localFile, int timeUsed) {
		this.statusCode = statusCode;
		this.msg = msg;
		this.content = content;
		this.localFile = localFile;
		this.timeUsed = timeUsed;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * 状态说明，如 "200 OK"、"404 Not Found"
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 应答内容按 UTF-8 解码；下载请求为 null
	 */
	public String getContent() {
		// Decodes the stored bytes again on each call, so each call returns a new String.
		return content == null ? null : new String(content, Charset.forName("UTF-8"));
	}

	public String getLocalFile() {
		return localFile;
	}

	public int getTimeUsed() {
		return timeUsed;
	}
}
