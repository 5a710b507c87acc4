package com.tencent.assistant.protocol.environment;

/**
 * Tells whether a response with this request id is one still awaited.
 */
public interface ResponseIdChecker {
	boolean isValid(int requestId);
}
