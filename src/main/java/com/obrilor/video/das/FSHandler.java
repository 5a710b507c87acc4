/*
 * Callback base for backend requests: subclasses implement onSuccess and onFailed, and
 * FSDasHandler calls them on the main thread. SResp and EResp are immutable result holders built
 * by FSDas and FSDasHandler. obj and tag are set only by the constructors and left for subclasses
 * to read.
 */
package com.obrilor.video.das;

/**
 * 后台接口请求的结果回调，在主线程上调用。obj 为创建时附带的对象。
 */
public abstract class FSHandler {
	protected Object obj;
	protected Object tag;

	public FSHandler() {
	}

	public FSHandler(Object obj) {
		this.obj = obj;
	}

	public FSHandler(Object obj, Object tag) {
		this.obj = obj;
		this.tag = tag;
	}

	public abstract void onSuccess(SResp sresp);

	public abstract void onFailed(EResp eresp);

	/**
	 * 成功的应答：解析出的实体（应答为 JSON 数组时是实体的 List），来自网络还是本地缓存，
	 * 缓存是否已过期，以及所用时间（毫秒）
	 */
	public static class SResp {
		public enum Type {
			NETWORK, CACHE
		}

		private final String url;
		private final Object entity;
		private final Type type;
		private final boolean expired;
		/**
		 * For a network reply this is the HTTP client's own timing; for a cache reply it covers
		 * only the read and parse of the file.
		 */
		private final int timeUsed;

		public SResp(String url, Object entity, Type type, boolean expired, int timeUsed) {
			this.url = url;
			this.entity = entity;
			this.type = type;
			this.expired = expired;
			this.timeUsed = timeUsed;
		}

		public String getUrl() {
			return url;
		}

		public Object getEntity() {
			return entity;
		}

		public Type getType() {
			return type;
		}

		/**
		 * 只有缓存的应答会过期；过期的缓存交出之后还会再从网络请求一次
		 */
		public boolean isExpired() {
			return expired;
		}

		public int getTimeUsed() {
			return timeUsed;
		}

		public String toDebugString() {
			// Prints the simple class name of the entity rather than its contents, so the debug
			// line stays short.
			return "url: " + url + ", type: " + type + (expired ? " (expired)" : "") + ", entity: "
					+ (entity == null ? null : entity.getClass().getSimpleName()) + ", time used: " + timeUsed + "ms";
		}
	}

	/**
	 * 失败的应答。错误码：100 网络不通，101 应答没有可用的内容，102 HTTP 错误（statusCode 为 HTTP 状态码），
	 * 103 服务器返回错误（statusCode 为 retcode，errMsg 为 retmsg）
	 */
	public static class EResp {
		private final String url;
		private final int errCode;
		private final int statusCode;
		private final String errMsg;

		public EResp(String url, int errCode, int statusCode, String errMsg) {
			this.url = url;
			this.errCode = errCode;
			this.statusCode = statusCode;
			this.errMsg = errMsg;
		}

		public String getUrl() {
			return url;
		}

		public int getErrCode() {
			return errCode;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public String getErrMsg() {
			return errMsg;
		}
	}
}
