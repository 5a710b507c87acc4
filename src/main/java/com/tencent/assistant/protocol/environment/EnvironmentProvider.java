package com.tencent.assistant.protocol.environment;

import android.content.Context;

/**
 * Environment2 instantiates a subclass by class name (a.b.a) and uses fixed defaults without it.
 */
public abstract class EnvironmentProvider {

	public abstract Context getContext();

	public abstract int getAppId();

	public abstract boolean isNetworkReady();

	public abstract void clearCache();

	public abstract long getCacheExpireSeconds();

	public abstract int getRetryCount();
}
