/*
 * Thrown by the client's request methods before anything is queued, for example for a null or
 * unparsable URL, unreadable upload or bad local file.
 */
package com.obrilor.http;

/**
 * 请求无法发出时抛出（地址无效、参数错误等）；请求发出后的失败通过 FSHttpHandler 回调
 */
public class FSHttpException extends Exception {

	private static final long serialVersionUID = -7709616860716447384L;

	public FSHttpException(String msg) {
		super(msg);
	}

	public FSHttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
