/*
 * The immutable description of one request that the client builds and its pool threads read, so it
 * can be shared between threads without locking.
 */
package com.obrilor.http;

/**
 * 一次请求：地址、方法、请求体（POST）、下载目标文件与最多尝试次数
 */
public class FSHttpRequest {
	private final String urlString;
	private final String method;
	private final byte[] body;
	private final String contentType;
	private final String localFile;
	private final boolean resume;
	private final int maxTryCount;

	/**
	 * Package-private, so only this package's client creates requests.
	 */
	FSHttpRequest(String urlString, String method, byte[] body, String contentType, String localFile,
			boolean resume, int maxTryCount) {
		this.urlString = urlString;
		this.method = method;
		this.body = body;
		this.contentType = contentType;
		this.localFile = localFile;
		this.resume = resume;
		// An attempt count of 0 or below, such as 0 or -3, becomes 1, so at least one attempt is
		// always made.
		this.maxTryCount = maxTryCount < 1 ? 1 : maxTryCount;
	}

	public String getUrlString() {
		return urlString;
	}

	/**
	 * 下载请求的本地文件；其他请求为 null
	 */
	public String getLocalFile() {
		return localFile;
	}

	String getMethod() {
		return method;
	}

	byte[] getBody() {
		return body;
	}

	String getContentType() {
		return contentType;
	}

	boolean isResume() {
		return resume;
	}

	int getMaxTryCount() {
		return maxTryCount;
	}
}
