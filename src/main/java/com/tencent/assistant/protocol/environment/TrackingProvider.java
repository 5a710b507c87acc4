package com.tencent.assistant.protocol.environment;

/**
 * Environment2 instantiates a subclass by class name (a.b.c) when one is present.
 */
public abstract class TrackingProvider {
	public abstract ResponseIdChecker getResponseIdChecker();
}
