package com.tencent.assistant.protocol.request;

/**
 * Switch that holds back the SDK's start-up request; off unless turned on.
 */
public class RequestGuard {
	private static RequestGuard instance;
	private volatile boolean enabled = false;

	public static synchronized RequestGuard getInstance() {
		if (instance == null) {
			instance = new RequestGuard();
		}
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
