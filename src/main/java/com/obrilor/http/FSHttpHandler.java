/*
 * Callbacks for one request, run on the pool thread that executed it. onRetry may come several
 * times, and then exactly one of onSuccess, onFailed or onError ends the request.
 */
package com.obrilor.http;

/**
 * 请求结果回调，在发出请求的工作线程上调用：
 * onSuccess 收到 2xx 应答（下载时文件已写完）；onFailed 收到其他应答；onError 重试用尽后仍无法完成请求；
 * onRetry 在每次重试之前。obj 为创建时附带的对象。
 */
public abstract class FSHttpHandler {
	protected Object obj;

	public FSHttpHandler() {
	}

	public FSHttpHandler(Object obj) {
		this.obj = obj;
	}

	public abstract void onSuccess(FSHttpRequest req, FSHttpResponse resp);

	public abstract void onFailed(FSHttpRequest req, FSHttpResponse resp);

	public abstract void onError(FSHttpRequest req, String errMsg);

	public abstract void onRetry(FSHttpRequest req, String reason);
}
