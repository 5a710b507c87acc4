/*
 * Supplies Environment2's provider settings: the context from SdkContext, the app id from
 * AppVersion, readiness and cache refresh from SuperAppInfo, and two fixed durations in seconds.
 */
package com.tencent.assistant.protocol.a.b;

import android.content.Context;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.protocol.AppVersion;
import com.tencent.assistant.protocol.environment.EnvironmentProvider;

public class a extends EnvironmentProvider {

	@Override
	public Context getContext() {
		return SdkContext.getInstance().getContext2();
	}

	@Override
	public int getAppId() {
		return AppVersion.getAppId();
	}

	@Override
	public boolean isNetworkReady() {
		return SuperAppInfo.isInitialized();
	}

	@Override
	public void clearCache() {
		SuperAppInfo.init();
	}

	@Override
	public long getCacheExpireSeconds() {
		// Environment2.getTimeoutMs multiplies this by 1000, giving 3,600,000 ms.
		return 3600;
	}

	@Override
	public int getRetryCount() {
		return 60;
	}

}
