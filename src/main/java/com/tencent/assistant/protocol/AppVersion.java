package com.tencent.assistant.protocol;

import com.tencent.assistant.SuperAppInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sequence numbers of requests, and the SDK's id as the protocol reports it.
 */
public class AppVersion {
	private static final AtomicInteger seqNo = new AtomicInteger(0);

	public static int nextSeqNo() {
		return seqNo.incrementAndGet();
	}

	public static int getAppId() {
		return SuperAppInfo.buildSdkInfo().versionCode;
	}
}
